/*
 * Overrides create from EmptyProvider to return a new Product each call.
 */
package app.ui;

public class ObjectFactory extends EmptyProvider {

  @Override
  public Product create() {
    return new Product();
  }
}
