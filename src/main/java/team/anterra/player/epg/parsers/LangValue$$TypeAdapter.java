/*
 * Maps an element that carries optional lang, name, system, id and regular attributes plus text to
 * TikEPGModel.LangValue; the Channel adapter uses it for display-name children. The constructor
 * registers one attribute binder per field, each storing the raw string. fromXml reads the
 * attributes, then joins every piece of text content into obj.text while rejecting or skipping
 * nested elements. toXml writes the non-null attributes followed by the text.
 */
package team.anterra.player.epg.parsers;

import com.tickaroo.tikxml.TikXmlConfig;
import com.tickaroo.tikxml.XmlReader;
import com.tickaroo.tikxml.XmlWriter;
import com.tickaroo.tikxml.typeadapter.AttributeBinder;
import com.tickaroo.tikxml.typeadapter.TypeAdapter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class LangValue$$TypeAdapter implements TypeAdapter<TikEPGModel.LangValue> {
    /**
     * The five names map to same-named String fields, and any other attribute is treated as
     * unread.
     */
    public Map<String, AttributeBinder<TikEPGModel.LangValue>> attributeBinders = new HashMap<String, AttributeBinder<TikEPGModel.LangValue>>();

    public  LangValue$$TypeAdapter() {
        attributeBinders.put("lang", new AttributeBinder<TikEPGModel.LangValue>() {
            @Override
            public void fromXml(XmlReader reader, TikXmlConfig config, TikEPGModel.LangValue instance) throws IOException {
                // Each binder stores the attribute value as read, with no parsing or validation.
                instance.lang = reader.nextAttributeValue();
            }
        });
        attributeBinders.put("name", new AttributeBinder<TikEPGModel.LangValue>() {
            @Override
            public void fromXml(XmlReader reader, TikXmlConfig config, TikEPGModel.LangValue instance) throws IOException {
                instance.name = reader.nextAttributeValue();
            }
        });
        attributeBinders.put("system", new AttributeBinder<TikEPGModel.LangValue>() {
            @Override
            public void fromXml(XmlReader reader, TikXmlConfig config, TikEPGModel.LangValue instance) throws IOException {
                instance.system = reader.nextAttributeValue();
            }
        });
        attributeBinders.put("id", new AttributeBinder<TikEPGModel.LangValue>() {
            @Override
            public void fromXml(XmlReader reader, TikXmlConfig config, TikEPGModel.LangValue instance) throws IOException {
                instance.id = reader.nextAttributeValue();
            }
        });
        attributeBinders.put("regular", new AttributeBinder<TikEPGModel.LangValue>() {
            @Override
            public void fromXml(XmlReader reader, TikXmlConfig config, TikEPGModel.LangValue instance) throws IOException {
                instance.regular = reader.nextAttributeValue();
            }
        });
    }

    @Override
    public TikEPGModel.LangValue fromXml(XmlReader reader, TikXmlConfig config) throws IOException {
        TikEPGModel.LangValue obj = new TikEPGModel.LangValue();
        // Text can come in several pieces separated by skipped child elements, and the builder
        // joins them, e.g. "BBC ", then a skipped <b/>, then "One" gives "BBC One".
        StringBuilder textContentBuilder = new StringBuilder();
        AttributeBinder<TikEPGModel.LangValue> attributeBinder;
        // Look for attributes on the current tag
        while (reader.hasAttribute()) {
            String _name = reader.nextAttributeName();
            attributeBinder = attributeBinders.get(_name);
            if (attributeBinder != null) {
                attributeBinder.fromXml(reader, config, obj);
            } else {
                // As in the Channel adapter, attributes starting with "xmlns" never throw and are
                // only skipped.
                if (config.exceptionOnUnreadXml() && !_name.startsWith("xmlns")) {
                    throw new IOException("Could not map the xml attribute with the name '" + _name + "' at path " +  reader.getPath()			 + " to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().");
                }
                reader.skipAttributeValue();
            }
        }
        // Child elements and text content may be interleaved
        while (true) {
            if (reader.hasElement()) {
                reader.beginElement();
                String _name = reader.nextElementName();
                // No child element binders exist, so every nested element is unknown: strict mode
                // throws, lenient mode drops it along with everything it contains.
                if (config.exceptionOnUnreadXml()) {
                    throw new IOException("Could not map the xml element with the tag name <" + _name + "> at path '" +             reader.getPath() + "' to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().");
                }
                // if not throw exception then skip
                reader.skipRemainingElement();
            } else if (reader.hasTextContent()) {
                textContentBuilder.append(reader.nextTextContent());
            } else {
                // text is always set once parsing ends, as an empty string when the element had no
                // text, so a parsed value never has null text.
                obj.text = textContentBuilder.toString();
                return obj;
            }
        }
    }

    @Override
    public void toXml(XmlWriter writer, TikXmlConfig config,TikEPGModel.LangValue value, String tagName) throws IOException {
        if (value != null) {
            if (tagName == null) {
                // The default is used only for a null tag name; the Channel adapter always passes
                // "display-name".
                tagName = "langValue";
            }
            writer.beginElement(tagName);
            if (value.lang != null) {
                writer.attribute("lang", value.lang);
            }
            if (value.name != null) {
                writer.attribute("name", value.name);
            }
            if (value.system != null) {
                writer.attribute("system", value.system);
            }
            if (value.id != null) {
                writer.attribute("id", value.id);
            }
            if (value.regular != null) {
                writer.attribute("regular", value.regular);
            }
            // Text follows all attributes; null text writes no content, but an empty string from
            // parsing still goes through textContent.
            if (value.text != null) {
                writer.textContent(value.text);
            }
            writer.endElement();
        }
    }

}
