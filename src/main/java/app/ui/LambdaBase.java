/*
 * Serializable FunctionBase base whose arity argument is ignored and whose toString comes from
 * LambdaRenderer.
 */
package app.ui;

import java.io.Serializable;

public abstract class LambdaBase<R> implements FunctionBase<R>, Serializable
{
  public LambdaBase(int arity)
  {
  }

  @Override
  public String toString()
  {
    String str = LambdaRenderer.renderLambdaToString(this);
    return str;
  }
}
