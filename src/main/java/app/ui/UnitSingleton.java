/*
 * One shared instance whose toString returns the text kotlin.Unit.
 */
package app.ui;

public final class UnitSingleton {
  public static final UnitSingleton Unit = new UnitSingleton();

  public String toString() {
    return "kotlin.Unit";
  }
}
