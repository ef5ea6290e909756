/*
 * Maps a data type to the Converter class that handles its values.
 */
package app.ui;

public interface TypeMapper {
    <T> Class<? extends Converter<T>> getConverterClass( Class<T> dataType );
}
