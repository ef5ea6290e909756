/*
 * Converts between an icon element and TikEPGModel.Icon in both directions. fromXml first consumes
 * every attribute, then drains what is left inside the element, and returns once neither a child
 * element nor text content remains. toXml writes the four fields back as attributes of an empty
 * element. The url field travels as the src attribute both ways, and a null field is written as a
 * missing attribute, so reading a written icon gives back the same fields.
 */
package team.anterra.player.epg.parsers;

import com.tickaroo.tikxml.TikXmlConfig;
import com.tickaroo.tikxml.XmlReader;
import com.tickaroo.tikxml.XmlWriter;
import com.tickaroo.tikxml.typeadapter.TypeAdapter;

import java.io.IOException;

/**
 * Maps an icon element: its src, kind, orientation and type attributes. Other attributes, any
 * content and child elements are skipped, or throw in strict mode.
 */
public class Icon$$TypeAdapter implements TypeAdapter<TikEPGModel.Icon> {

    @Override
    public TikEPGModel.Icon fromXml(XmlReader reader, TikXmlConfig config) throws IOException {
        TikEPGModel.Icon icon = new TikEPGModel.Icon();
        while (reader.hasAttribute()) {
            String name = reader.nextAttributeName();
            switch (name) {
                case "src":
                    icon.url = reader.nextAttributeValue();
                    break;
                case "kind":
                    icon.kind = reader.nextAttributeValue();
                    break;
                case "orientation":
                    icon.orientation = reader.nextAttributeValue();
                    break;
                case "type":
                    icon.type = reader.nextAttributeValue();
                    break;
                default:
                    // In strict mode an unknown attribute throws, except namespace declarations
                    // (names starting with xmlns), which are always skipped.
                    if (config.exceptionOnUnreadXml() && !name.startsWith("xmlns")) {
                        throw new IOException("Could not map the xml attribute with the name '" + name + "' at path " + reader.getPath());
                    }
                    reader.skipAttributeValue();
            }
        }
        // Loops until the element's content is used up, so any mix of children and text is skipped
        // in turn.
        while (true) {
            if (reader.hasElement()) {
                reader.beginElement();
                String name = reader.nextElementName();
                // Strict mode rejects the first child element; otherwise the whole child, with its
                // own children, is skipped.
                if (config.exceptionOnUnreadXml()) {
                    throw new IOException("Could not map the xml element with the tag name <" + name + "> at path '" + reader.getPath() + "'");
                }
                reader.skipRemainingElement();
            } else if (reader.hasTextContent()) {
                if (config.exceptionOnUnreadXml()) {
                    throw new IOException("Could not map the xml element's text content at path '" + reader.getPath() + "'");
                }
                reader.skipTextContent();
            } else {
                // Neither a child nor text remains, so the icon is complete.
                return icon;
            }
        }
    }

    @Override
    public void toXml(XmlWriter writer, TikXmlConfig config, TikEPGModel.Icon value, String tagName) throws IOException {
        if (value != null) {
            // A null value writes nothing, and a null tagName falls back to "icon".
            writer.beginElement(tagName == null ? "icon" : tagName);
            if (value.url != null) {
                writer.attribute("src", value.url);
            }
            if (value.kind != null) {
                writer.attribute("kind", value.kind);
            }
            if (value.orientation != null) {
                writer.attribute("orientation", value.orientation);
            }
            if (value.type != null) {
                writer.attribute("type", value.type);
            }
            writer.endElement();
        }
    }
}
