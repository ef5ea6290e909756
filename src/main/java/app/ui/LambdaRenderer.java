/*
 * Produces a readable type name for a lambda from its first generic interface, or from its generic
 * superclass when it has no interfaces.
 */
package app.ui;

import java.lang.reflect.Type;

/**
 * Renders a lambda object as its function type.
 */
public final class LambdaRenderer {

    public static String renderLambdaToString(Object lambda) {
        Type[] interfaces = lambda.getClass().getGenericInterfaces();
        String type = (interfaces.length > 0 ? interfaces[0] : lambda.getClass().getGenericSuperclass()).toString();
        // Only text that begins with the package is shortened: a parameterized
        // "app.ui.FunctionBase<java.lang.String>" becomes "FunctionBase<java.lang.String>", while
        // a raw Class prints with a leading "interface " or "class " and keeps its full text.
        return type.startsWith("app.ui.") ? type.substring("app.ui.".length()) : type;
    }
}
