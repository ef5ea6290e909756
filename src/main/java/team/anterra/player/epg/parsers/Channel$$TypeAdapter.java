/*
 * Maps a channel element to and from TikEPGModel.Channel through tikxml's TypeAdapter interface.
 * The constructor fills two maps keyed by XML name: the "id" attribute, and the "display-name" and
 * "icon" child elements, which hand off to the LangValue and Icon adapters fetched from config.
 * fromXml reads all attributes first, then loops over child elements and text until neither
 * remains. Unknown names throw when config.exceptionOnUnreadXml() is on and are skipped otherwise.
 * toXml writes the id attribute, then every display name, then every icon, leaving out null
 * fields.
 */
package team.anterra.player.epg.parsers;

import com.tickaroo.tikxml.TikXmlConfig;
import com.tickaroo.tikxml.XmlReader;
import com.tickaroo.tikxml.XmlWriter;
import com.tickaroo.tikxml.typeadapter.AttributeBinder;
import com.tickaroo.tikxml.typeadapter.ChildElementBinder;
import com.tickaroo.tikxml.typeadapter.TypeAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Channel$$TypeAdapter implements TypeAdapter<TikEPGModel.Channel> {
    /**
     * Only "id" is registered, so any other attribute on the channel counts as unread.
     */
    public Map<String, AttributeBinder<TikEPGModel.Channel>> attributeBinders = new HashMap<String, AttributeBinder<TikEPGModel.Channel>>();
    /**
     * Each binder appends to a list that is created on first use, so repeated child elements
     * accumulate in document order.
     */
    public Map<String, ChildElementBinder<TikEPGModel.Channel>> childElementBinders = new HashMap<String, ChildElementBinder<TikEPGModel.Channel>>();

    public  Channel$$TypeAdapter() {
        attributeBinders.put("id", new AttributeBinder<TikEPGModel.Channel>() {
            @Override
            public void fromXml(XmlReader reader, TikXmlConfig config, TikEPGModel.Channel instance) throws IOException {
                instance.id = reader.nextAttributeValue();
            }
        });
        childElementBinders.put("display-name", new ChildElementBinder<TikEPGModel.Channel>() {
            @Override
            public void fromXml(XmlReader reader, TikXmlConfig config, TikEPGModel.Channel parent) throws IOException {
                // The list is created only when a matching child appears, so a channel with no
                // display-name children keeps displayNames null and toXml writes none.
                if (parent.displayNames ==  null) {
                    parent.displayNames = new ArrayList<TikEPGModel.LangValue>();
                }
                // The registered LangValue adapter reads the child's attributes and text; fromXml
                // below closes the child with endElement after this returns.
                parent.displayNames.add((TikEPGModel.LangValue) config.getTypeAdapter(TikEPGModel.LangValue.class).fromXml(reader, config));
            }
        });
        childElementBinders.put("icon", new ChildElementBinder<TikEPGModel.Channel>() {
            @Override
            public void fromXml(XmlReader reader, TikXmlConfig config, TikEPGModel.Channel parent) throws IOException {
                if (parent.icons 	== null) {
                    parent.icons = new ArrayList<TikEPGModel.Icon>();
                }
                parent.icons.add((TikEPGModel.Icon) config.getTypeAdapter(TikEPGModel.Icon.class).fromXml(reader, config));
            }
        });
    }

    /**
     * Expects the reader just past the element name with its attributes unread, and returns with
     * the element still open, matching the beginElement/nextElementName before and endElement
     * after seen for children here.
     */
    @Override
    public TikEPGModel.Channel fromXml(XmlReader reader, TikXmlConfig config) throws IOException {
        TikEPGModel.Channel obj = new TikEPGModel.Channel();
        AttributeBinder<TikEPGModel.Channel> attributeBinder;
        ChildElementBinder<TikEPGModel.Channel> childElementBinder;
        // Look for attributes on the current tag
        while (reader.hasAttribute()) {
            String _name = reader.nextAttributeName();
            attributeBinder = attributeBinders.get(_name);
            if (attributeBinder != null) {
                attributeBinder.fromXml(reader, config, obj);
            } else {
                // Attributes starting with "xmlns" are namespace declarations and never throw,
                // even in strict mode; they are skipped like any other unknown attribute.
                if (config.exceptionOnUnreadXml() && !_name.startsWith("xmlns")) {
                    throw new IOException("Could not map the xml attribute with the name '" + _name + "' at path " +  reader.getPath()			 + " to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().");
                }
                // The value must be consumed so the next hasAttribute call moves on to the
                // following attribute.
                reader.skipAttributeValue();
            }
        }
        // Child elements and text content may be interleaved
        while (true) {
            if (reader.hasElement()) {
                reader.beginElement();
                String _name = reader.nextElementName();
                // Check for a childElementBinder for that element name
                childElementBinder = childElementBinders.get(_name);
                if (childElementBinder != null) {
                    childElementBinder.fromXml(reader, config, obj);
                    // Only bound children are closed here; unbound ones are consumed whole by
                    // skipRemainingElement instead.
                    reader.endElement();
                } else {
                    if (config.exceptionOnUnreadXml()) {
                        throw new IOException("Could not map the xml element with the tag name <" + _name + "> at path '" +             reader.getPath() + "' to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().");
                    }
                    // if not throw exception then skip
                    reader.skipRemainingElement();
                }
            } else if (reader.hasTextContent()) {
                if (config.exceptionOnUnreadXml()) {
                    throw new IOException("Could not map the xml element's text content at path '"    + reader.getPath() + " to java class. Have you annotated such a field in your java class to map the xml element's text content? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().");
                }
                // Text placed directly inside a channel has no field to go to, so in lenient mode
                // it is discarded.
                reader.skipTextContent();
            } else {
                // Neither a child element nor text remains, so the channel's content is exhausted.
                return obj;
            }
        }
    }


    @Override
    public void toXml(XmlWriter writer, TikXmlConfig config,TikEPGModel.Channel value, String tagName) throws IOException {
        if (value != null) {
            if (tagName == null) {
                // The default applies only when the caller passes no name; children are written
                // with the explicit names "display-name" and "icon".
                tagName = "channel";
            }
            writer.beginElement(tagName);
            // Attributes are written right after beginElement, before any child element is
            // written.
            if (value.id != null) {
                writer.attribute("id", value.id);
            }
            if (value.displayNames!= null) {
                final int size = value.displayNames.size();
                // List order is kept on output; a null entry goes to the LangValue adapter, whose
                // toXml writes nothing for null.
                for (int i = 0; i < size; i++) {
                    final TikEPGModel.LangValue _displayNames = value.displayNames.get(i);
                    config.getTypeAdapter(TikEPGModel.LangValue.class).toXml(writer, config,_displayNames, "display-name");
                }
            }
            if (value.icons != null) {
                final int size = value.icons.size();
                for (int i = 0; i < size; i++) {
                    final TikEPGModel.Icon _icons = value.icons.get(i);
                    // Each icon is written by whichever adapter config returns for Icon, under the
                    // tag name "icon".
                    config.getTypeAdapter(TikEPGModel.Icon.class).toXml(writer, config,_icons, "icon");
                }
            }
            writer.endElement();
        }
    }
}
