package app.ui;

/**
 * Renders a lambda object as its function type.
 */
public final class LambdaRenderer {

    public static String renderLambdaToString(Object lambda) {
        String type = lambda.getClass().getGenericSuperclass().toString();
        return type.startsWith("app.ui.") ? type.substring("app.ui.".length()) : type;
    }
}
