package setup;

/**
 * The list page as the adapter's selection listener: PeripheralClickListener opens the device page
 * from it.
 */
public interface PeripheralFilter {
}
