// Stand-in for an obfuscated androidx internal interface that e_2 implements; fields and methods only, no logic.
package U0;

public interface a_2 {
    Object a();
}
