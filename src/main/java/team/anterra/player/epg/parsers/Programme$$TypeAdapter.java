/*
 * Converts between XML programme elements and TikEPGModel.Programme objects for the Tik XML
 * library. The constructor fills two lookup tables, one keyed by attribute name and one by child
 * tag name. Each entry is a small binder that sets one field of the object being built. fromXml
 * reads the element's attributes, then loops over its child elements and text, dispatching each
 * name through those tables. Repeating child tags collect into lists that the LangValue or Icon
 * adapters from the config fill, while single-text tags overwrite one String field. toXml walks
 * the fields in a fixed order and writes back those that are not null.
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
import java.util.List;
import java.util.Map;

/**
 * TypeAdapter for Programme
 */
public class Programme$$TypeAdapter implements TypeAdapter<TikEPGModel.Programme> {

    /**
     * Binders for the four programme attributes, keyed by exact attribute name. fromXml looks up
     * each attribute it reads here, and a null result sends that attribute to the skip-or-throw
     * fallback. The constructor fills the map once, and the code here only reads it afterwards.
     */
    public Map<String, AttributeBinder<TikEPGModel.Programme>> attributeBinders;
    /**
     * Binders for child tags, keyed by exact tag name. Lookup is case-sensitive, so a child named
     * "season" does not match the "Season" entry and is treated as unmapped. fromXml calls a
     * binder after the child is opened and its name read. The binder must consume only that
     * child's attributes and content, because fromXml closes the child itself.
     */
    public Map<String, ChildElementBinder<TikEPGModel.Programme>> childElementBinders;

    /**
     * Builds both binder tables once per adapter instance. Reading and writing share no table, so
     * a new tag needs a binder registered here and a matching block in toXml. Without the toXml
     * block, data would be read but silently dropped on output.
     */
    public Programme$$TypeAdapter() {
        attributeBinders = new HashMap<>();
        childElementBinders = new HashMap<>();

        // fromXml calls an attribute binder right after nextAttributeName has returned the
        // matching name, so the reader sits on that attribute's value. The binder stores the raw
        // string with no parsing or checking, so start and stop keep whatever text the feed
        // carries.
        attributeBinders.put("id", new AttributeBinder<TikEPGModel.Programme>() {
            @Override
            public void fromXml(XmlReader reader, TikXmlConfig config, TikEPGModel.Programme value) throws IOException {
                value.id = reader.nextAttributeValue();
            }
        });

        // The start and stop values are kept as the feed's text; any time conversion happens
        // outside this adapter.
        attributeBinders.put("start", new AttributeBinder<TikEPGModel.Programme>() {
            @Override
            public void fromXml(XmlReader reader, TikXmlConfig config, TikEPGModel.Programme value) throws IOException {
                value.start = reader.nextAttributeValue();
            }
        });

        attributeBinders.put("stop", new AttributeBinder<TikEPGModel.Programme>() {
            @Override
            public void fromXml(XmlReader reader, TikXmlConfig config, TikEPGModel.Programme value) throws IOException {
                value.stop = reader.nextAttributeValue();
            }
        });

        // channel is stored as plain text here; nothing in this adapter links it to a channel
        // object.
        attributeBinders.put("channel", new AttributeBinder<TikEPGModel.Programme>() {
            @Override
            public void fromXml(XmlReader reader, TikXmlConfig config, TikEPGModel.Programme value) throws IOException {
                value.channel = reader.nextAttributeValue();
            }
        });

        // List-valued children follow one pattern: create the list on first use, then let the
        // LangValue adapter read the child and append the result. Because the list is created
        // lazily, a programme with no title children keeps titles null rather than empty. Two
        // title children give a list of two entries in document order.
        childElementBinders.put("title", new ChildElementBinder<TikEPGModel.Programme>() {
            @Override
            public void fromXml(XmlReader reader, TikXmlConfig config, TikEPGModel.Programme value) throws IOException {
                if (value.titles == null)  {
                    value.titles = new ArrayList<>();
                }

                // The nested adapter is fetched from config on every call. It reads the attributes
                // and content of the child that fromXml has already opened and returns the
                // LangValue it builds.
                TikEPGModel.LangValue sub = config.getTypeAdapter(TikEPGModel.LangValue.class).fromXml(reader, config);
                // Appending rather than replacing is what keeps every repeat of the tag, such as
                // one title per language.
                value.titles.add(sub);
            }
        });

        // title-original fills originalTitles, a separate list from titles, so the two tags never
        // mix even though both hold LangValue entries.
        childElementBinders.put("title-original", new ChildElementBinder<TikEPGModel.Programme>() {
            @Override
            public void fromXml(XmlReader reader, TikXmlConfig config, TikEPGModel.Programme value) throws IOException {
                if (value.originalTitles == null)  {
                    value.originalTitles = new ArrayList<>();
                }

                TikEPGModel.LangValue sub = config.getTypeAdapter(TikEPGModel.LangValue.class).fromXml(reader, config);
                value.originalTitles.add(sub);
            }
        });

        childElementBinders.put("sub-title", new ChildElementBinder<TikEPGModel.Programme>() {
            @Override
            public void fromXml(XmlReader reader, TikXmlConfig config, TikEPGModel.Programme value) throws IOException {
                if (value.subTitles == null)  {
                    value.subTitles = new ArrayList<>();
                }

                TikEPGModel.LangValue sub = config.getTypeAdapter(TikEPGModel.LangValue.class).fromXml(reader, config);
                value.subTitles.add(sub);
            }
        });

        // desc-sub-title goes into descSubTitles, apart from the plain sub-title list above.
        childElementBinders.put("desc-sub-title", new ChildElementBinder<TikEPGModel.Programme>() {
            @Override
            public void fromXml(XmlReader reader, TikXmlConfig config, TikEPGModel.Programme value) throws IOException {
                if (value.descSubTitles == null)  {
                    value.descSubTitles = new ArrayList<>();
                }

                TikEPGModel.LangValue sub = config.getTypeAdapter(TikEPGModel.LangValue.class).fromXml(reader, config);
                value.descSubTitles.add(sub);
            }
        });

        // Each desc child becomes its own LangValue entry; repeated desc tags are all kept in
        // order.
        childElementBinders.put("desc", new ChildElementBinder<TikEPGModel.Programme>() {
            @Override
            public void fromXml(XmlReader reader, TikXmlConfig config, TikEPGModel.Programme value) throws IOException {
                if (value.descs == null)  {
                    value.descs = new ArrayList<>();
                }

                TikEPGModel.LangValue sub = config.getTypeAdapter(TikEPGModel.LangValue.class).fromXml(reader, config);
                value.descs.add(sub);
            }
        });

        childElementBinders.put("category", new ChildElementBinder<TikEPGModel.Programme>() {
            @Override
            public void fromXml(XmlReader reader, TikXmlConfig config, TikEPGModel.Programme value) throws IOException {
                if (value.categories == null)  {
                    value.categories = new ArrayList<>();
                }

                TikEPGModel.LangValue sub = config.getTypeAdapter(TikEPGModel.LangValue.class).fromXml(reader, config);
                value.categories.add(sub);
            }
        });

        // The tag name "ganre" fills the genres list. toXml writes the list back under the same
        // tag name, so reading and writing stay matched.
        childElementBinders.put("ganre", new ChildElementBinder<TikEPGModel.Programme>() {
            @Override
            public void fromXml(XmlReader reader, TikXmlConfig config, TikEPGModel.Programme value) throws IOException {
                if (value.genres == null)  {
                    value.genres = new ArrayList<>();
                }

                TikEPGModel.LangValue sub = config.getTypeAdapter(TikEPGModel.LangValue.class).fromXml(reader, config);
                value.genres.add(sub);
            }
        });

        childElementBinders.put("topic", new ChildElementBinder<TikEPGModel.Programme>() {
            @Override
            public void fromXml(XmlReader reader, TikXmlConfig config, TikEPGModel.Programme value) throws IOException {
                if (value.topics == null)  {
                    value.topics = new ArrayList<>();
                }

                TikEPGModel.LangValue sub = config.getTypeAdapter(TikEPGModel.LangValue.class).fromXml(reader, config);
                value.topics.add(sub);
            }
        });

        childElementBinders.put("production", new ChildElementBinder<TikEPGModel.Programme>() {
            @Override
            public void fromXml(XmlReader reader, TikXmlConfig config, TikEPGModel.Programme value) throws IOException {
                if (value.productions == null)  {
                    value.productions = new ArrayList<>();
                }

                TikEPGModel.LangValue sub = config.getTypeAdapter(TikEPGModel.LangValue.class).fromXml(reader, config);
                value.productions.add(sub);
            }
        });

        childElementBinders.put("country", new ChildElementBinder<TikEPGModel.Programme>() {
            @Override
            public void fromXml(XmlReader reader, TikXmlConfig config, TikEPGModel.Programme value) throws IOException {
                if (value.countries == null)  {
                    value.countries = new ArrayList<>();
                }

                TikEPGModel.LangValue sub = config.getTypeAdapter(TikEPGModel.LangValue.class).fromXml(reader, config);
                value.countries.add(sub);
            }
        });

        // award is the last LangValue list before the single-text tags that follow.
        childElementBinders.put("award", new ChildElementBinder<TikEPGModel.Programme>() {
            @Override
            public void fromXml(XmlReader reader, TikXmlConfig config, TikEPGModel.Programme value) throws IOException {
                if (value.awards == null)  {
                    value.awards = new ArrayList<>();
                }

                TikEPGModel.LangValue sub = config.getTypeAdapter(TikEPGModel.LangValue.class).fromXml(reader, config);
                value.awards.add(sub);
            }
        });

        // Single-text children share a second pattern. Any attributes on the child are consumed
        // first, each one either skipped or, in strict mode, rejected. Only then is the child's
        // text read into the String field.
        childElementBinders.put("regular", new ChildElementBinder<TikEPGModel.Programme>() {
            @Override
            public void fromXml(XmlReader reader, TikXmlConfig config, TikEPGModel.Programme value) throws IOException {
                // The loop runs until the child has no attributes left; a child with none skips
                // straight to its text.
                while (reader.hasAttribute()) {
                    String name = reader.nextAttributeName();
                    // Strict mode means config.exceptionOnUnreadXml() returns true. Names starting
                    // with "xmlns" are always skipped, even in strict mode. So a regular child
                    // with an xmlns:a declaration passes, while one with a lang attribute throws
                    // an IOException naming the attribute and the reader path.
                    if (config.exceptionOnUnreadXml() && !name.startsWith("xmlns")) {
                        throw new IOException("Unread attribute '" + name + "' at path " + reader.getPath());
                    }
                    // Skipping the value moves the reader past this attribute, so the next
                    // hasAttribute call sees the following one.
                    reader.skipAttributeValue();
                }

                // The text replaces any earlier value. If a programme holds two regular children,
                // only the second one's text is kept.
                value.regular = reader.nextTextContent();
            }
        });

        childElementBinders.put("budget", new ChildElementBinder<TikEPGModel.Programme>() {
            @Override
            public void fromXml(XmlReader reader, TikXmlConfig config, TikEPGModel.Programme value) throws IOException {
                while (reader.hasAttribute()) {
                    String name = reader.nextAttributeName();
                    if (config.exceptionOnUnreadXml() && !name.startsWith("xmlns")) {
                        throw new IOException("Unread attribute '" + name + "' at path " + reader.getPath());
                    }
                    reader.skipAttributeValue();
                }

                value.budget = reader.nextTextContent();
            }
        });

        childElementBinders.put("live", new ChildElementBinder<TikEPGModel.Programme>() {
            @Override
            public void fromXml(XmlReader reader, TikXmlConfig config, TikEPGModel.Programme value) throws IOException {
                while (reader.hasAttribute()) {
                    String name = reader.nextAttributeName();
                    if (config.exceptionOnUnreadXml() && !name.startsWith("xmlns")) {
                        throw new IOException("Unread attribute '" + name + "' at path " + reader.getPath());
                    }
                    reader.skipAttributeValue();
                }

                value.live = reader.nextTextContent();
            }
        });

        childElementBinders.put("serial", new ChildElementBinder<TikEPGModel.Programme>() {
            @Override
            public void fromXml(XmlReader reader, TikXmlConfig config, TikEPGModel.Programme value) throws IOException {
                while (reader.hasAttribute()) {
                    String name = reader.nextAttributeName();
                    if (config.exceptionOnUnreadXml() && !name.startsWith("xmlns")) {
                        throw new IOException("Unread attribute '" + name + "' at path " + reader.getPath());
                    }
                    reader.skipAttributeValue();
                }

                value.serial = reader.nextTextContent();
            }
        });

        childElementBinders.put("premiere", new ChildElementBinder<TikEPGModel.Programme>() {
            @Override
            public void fromXml(XmlReader reader, TikXmlConfig config, TikEPGModel.Programme value) throws IOException {
                while (reader.hasAttribute()) {
                    String name = reader.nextAttributeName();
                    if (config.exceptionOnUnreadXml() && !name.startsWith("xmlns")) {
                        throw new IOException("Unread attribute '" + name + "' at path " + reader.getPath());
                    }
                    reader.skipAttributeValue();
                }

                value.premiere = reader.nextTextContent();
            }
        });

        childElementBinders.put("sport", new ChildElementBinder<TikEPGModel.Programme>() {
            @Override
            public void fromXml(XmlReader reader, TikXmlConfig config, TikEPGModel.Programme value) throws IOException {
                while (reader.hasAttribute()) {
                    String name = reader.nextAttributeName();
                    if (config.exceptionOnUnreadXml() && !name.startsWith("xmlns")) {
                        throw new IOException("Unread attribute '" + name + "' at path " + reader.getPath());
                    }
                    reader.skipAttributeValue();
                }

                value.sport = reader.nextTextContent();
            }
        });

        // icon children use the same lazy list pattern, but each child is read by the Icon adapter
        // into icons instead of as a LangValue.
        childElementBinders.put("icon", new ChildElementBinder<TikEPGModel.Programme>() {
            @Override
            public void fromXml(XmlReader reader, TikXmlConfig config, TikEPGModel.Programme value) throws IOException {
                if (value.icons == null) {
                    value.icons = new ArrayList<>();
                }

                // The Icon adapter reads the child's own attributes and content; this binder only
                // appends what it returns.
                TikEPGModel.Icon icon = config.getTypeAdapter(TikEPGModel.Icon.class).fromXml(reader, config);
                value.icons.add(icon);
            }
        });

        // This tag and the three that follow it are stored as raw text, with no check that the
        // content is numeric or otherwise well formed.
        childElementBinders.put("kinopoisk", new ChildElementBinder<TikEPGModel.Programme>() {
            @Override
            public void fromXml(XmlReader reader, TikXmlConfig config, TikEPGModel.Programme value) throws IOException {
                while (reader.hasAttribute()) {
                    String name = reader.nextAttributeName();
                    if (config.exceptionOnUnreadXml() && !name.startsWith("xmlns")) {
                        throw new IOException("Unread attribute '" + name + "' at path " + reader.getPath());
                    }
                    reader.skipAttributeValue();
                }

                value.kinopoisk = reader.nextTextContent();
            }
        });

        childElementBinders.put("id-kinopoisk", new ChildElementBinder<TikEPGModel.Programme>() {
            @Override
            public void fromXml(XmlReader reader, TikXmlConfig config, TikEPGModel.Programme value) throws IOException {
                while (reader.hasAttribute()) {
                    String name = reader.nextAttributeName();
                    if (config.exceptionOnUnreadXml() && !name.startsWith("xmlns")) {
                        throw new IOException("Unread attribute '" + name + "' at path " + reader.getPath());
                    }
                    reader.skipAttributeValue();
                }

                value.idKinopoisk = reader.nextTextContent();
            }
        });

        childElementBinders.put("imdb", new ChildElementBinder<TikEPGModel.Programme>() {
            @Override
            public void fromXml(XmlReader reader, TikXmlConfig config, TikEPGModel.Programme value) throws IOException {
                while (reader.hasAttribute()) {
                    String name = reader.nextAttributeName();
                    if (config.exceptionOnUnreadXml() && !name.startsWith("xmlns")) {
                        throw new IOException("Unread attribute '" + name + "' at path " + reader.getPath());
                    }
                    reader.skipAttributeValue();
                }

                value.imdb = reader.nextTextContent();
            }
        });

        childElementBinders.put("id-imdb", new ChildElementBinder<TikEPGModel.Programme>() {
            @Override
            public void fromXml(XmlReader reader, TikXmlConfig config, TikEPGModel.Programme value) throws IOException {
                while (reader.hasAttribute()) {
                    String name = reader.nextAttributeName();
                    if (config.exceptionOnUnreadXml() && !name.startsWith("xmlns")) {
                        throw new IOException("Unread attribute '" + name + "' at path " + reader.getPath());
                    }
                    reader.skipAttributeValue();
                }

                value.idImdb = reader.nextTextContent();
            }
        });

        // date and year are both kept as unparsed strings, so a value like "1999" is never checked
        // or turned into a number here.
        childElementBinders.put("date", new ChildElementBinder<TikEPGModel.Programme>() {
            @Override
            public void fromXml(XmlReader reader, TikXmlConfig config, TikEPGModel.Programme value) throws IOException {
                while (reader.hasAttribute()) {
                    String name = reader.nextAttributeName();
                    if (config.exceptionOnUnreadXml() && !name.startsWith("xmlns")) {
                        throw new IOException("Unread attribute '" + name + "' at path " + reader.getPath());
                    }
                    reader.skipAttributeValue();
                }

                value.date = reader.nextTextContent();
            }
        });

        childElementBinders.put("year", new ChildElementBinder<TikEPGModel.Programme>() {
            @Override
            public void fromXml(XmlReader reader, TikXmlConfig config, TikEPGModel.Programme value) throws IOException {
                while (reader.hasAttribute()) {
                    String name = reader.nextAttributeName();
                    if (config.exceptionOnUnreadXml() && !name.startsWith("xmlns")) {
                        throw new IOException("Unread attribute '" + name + "' at path " + reader.getPath());
                    }
                    reader.skipAttributeValue();
                }

                value.year = reader.nextTextContent();
            }
        });

        childElementBinders.put("timing", new ChildElementBinder<TikEPGModel.Programme>() {
            @Override
            public void fromXml(XmlReader reader, TikXmlConfig config, TikEPGModel.Programme value) throws IOException {
                while (reader.hasAttribute()) {
                    String name = reader.nextAttributeName();
                    if (config.exceptionOnUnreadXml() && !name.startsWith("xmlns")) {
                        throw new IOException("Unread attribute '" + name + "' at path " + reader.getPath());
                    }
                    reader.skipAttributeValue();
                }

                value.timing = reader.nextTextContent();
            }
        });

        // Only a child tag spelled "Season" with a capital S reaches this binder, and toXml writes
        // it back with the same capital, so the spelling holds through a round trip.
        childElementBinders.put("Season", new ChildElementBinder<TikEPGModel.Programme>() {
            @Override
            public void fromXml(XmlReader reader, TikXmlConfig config, TikEPGModel.Programme value) throws IOException {
                while (reader.hasAttribute()) {
                    String name = reader.nextAttributeName();
                    if (config.exceptionOnUnreadXml() && !name.startsWith("xmlns")) {
                        throw new IOException("Unread attribute '" + name + "' at path " + reader.getPath());
                    }
                    reader.skipAttributeValue();
                }

                value.season = reader.nextTextContent();
            }
        });

        // episode-number is text only. Any attributes it carries are dropped, or rejected in
        // strict mode, like those of the other text tags.
        childElementBinders.put("episode-number", new ChildElementBinder<TikEPGModel.Programme>() {
            @Override
            public void fromXml(XmlReader reader, TikXmlConfig config, TikEPGModel.Programme value) throws IOException {
                while (reader.hasAttribute()) {
                    String name = reader.nextAttributeName();
                    if (config.exceptionOnUnreadXml() && !name.startsWith("xmlns")) {
                        throw new IOException("Unread attribute '" + name + "' at path " + reader.getPath());
                    }
                    reader.skipAttributeValue();
                }

                value.episodeNumber = reader.nextTextContent();
            }
        });

        childElementBinders.put("fees", new ChildElementBinder<TikEPGModel.Programme>() {
            @Override
            public void fromXml(XmlReader reader, TikXmlConfig config, TikEPGModel.Programme value) throws IOException {
                while (reader.hasAttribute()) {
                    String name = reader.nextAttributeName();
                    if (config.exceptionOnUnreadXml() && !name.startsWith("xmlns")) {
                        throw new IOException("Unread attribute '" + name + "' at path " + reader.getPath());
                    }
                    reader.skipAttributeValue();
                }

                value.fees = reader.nextTextContent();
            }
        });

        childElementBinders.put("fees-ros", new ChildElementBinder<TikEPGModel.Programme>() {
            @Override
            public void fromXml(XmlReader reader, TikXmlConfig config, TikEPGModel.Programme value) throws IOException {
                while (reader.hasAttribute()) {
                    String name = reader.nextAttributeName();
                    if (config.exceptionOnUnreadXml() && !name.startsWith("xmlns")) {
                        throw new IOException("Unread attribute '" + name + "' at path " + reader.getPath());
                    }
                    reader.skipAttributeValue();
                }

                value.feesRos = reader.nextTextContent();
            }
        });

        // parental holds one text value; a second parental child overwrites the first.
        childElementBinders.put("parental", new ChildElementBinder<TikEPGModel.Programme>() {
            @Override
            public void fromXml(XmlReader reader, TikXmlConfig config, TikEPGModel.Programme value) throws IOException {
                while (reader.hasAttribute()) {
                    String name = reader.nextAttributeName();
                    if (config.exceptionOnUnreadXml() && !name.startsWith("xmlns")) {
                        throw new IOException("Unread attribute '" + name + "' at path " + reader.getPath());
                    }
                    reader.skipAttributeValue();
                }

                value.parental = reader.nextTextContent();
            }
        });

        // rating children go into a list read by the LangValue adapter, not into a single text
        // field like parental above. Repeated rating tags are therefore all kept.
        childElementBinders.put("rating", new ChildElementBinder<TikEPGModel.Programme>() {
            @Override
            public void fromXml(XmlReader reader, TikXmlConfig config, TikEPGModel.Programme value) throws IOException {
                if (value.ratings == null) {
                    value.ratings = new ArrayList<>();
                }

                TikEPGModel.LangValue rating = config.getTypeAdapter(TikEPGModel.LangValue.class).fromXml(reader, config);
                value.ratings.add(rating);
            }
        });

        // url is the last binder registered. Like the other text binders, it keeps only the final
        // occurrence if the tag repeats.
        childElementBinders.put("url", new ChildElementBinder<TikEPGModel.Programme>() {
            @Override
            public void fromXml(XmlReader reader, TikXmlConfig config, TikEPGModel.Programme value) throws IOException {
                while (reader.hasAttribute()) {
                    String name = reader.nextAttributeName();
                    if (config.exceptionOnUnreadXml() && !name.startsWith("xmlns")) {
                        throw new IOException("Unread attribute '" + name + "' at path " + reader.getPath());
                    }
                    reader.skipAttributeValue();
                }

                value.url = reader.nextTextContent();
            }
        });
    }

    /**
     * Builds one Programme from the element the reader is positioned in. The caller must already
     * have opened that element and read its name, because this method starts straight with the
     * attributes and returns without calling endElement. Attributes come first, then a loop over
     * child elements and loose text until neither remains. Fields with no matching input stay as
     * the newly created object left them.
     */
    @Override
    public TikEPGModel.Programme fromXml(XmlReader reader, TikXmlConfig config) throws IOException {
        // A new object per call; every binder the loops below call writes its field into this
        // instance.
        TikEPGModel.Programme value = new TikEPGModel.Programme();

        // Each attribute is consumed here, mapped ones through attributeBinders and the rest
        // skipped, so the child loop starts at the element's content. Example: start="A"
        // channel="1" lang="x" with strict mode off sets start to "A" and channel to "1" and skips
        // lang. With strict mode on, the same input throws on lang.
        while (reader.hasAttribute()) {
            String name = reader.nextAttributeName();
            AttributeBinder<TikEPGModel.Programme> binder = attributeBinders.get(name);

            // A found binder consumes the value itself, so only the unmapped branch needs to skip
            // it.
            if (binder != null) {
                binder.fromXml(reader, config, value);
            } else {
                // Only names starting with "xmlns" escape the strict-mode check, so namespace
                // declarations on programme never stop a strict parse.
                if (config.exceptionOnUnreadXml() && !name.startsWith("xmlns")) {
                    throw new IOException("Could not map the xml attribute with the name '" + name + "' at path " + reader.getPath() + " to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().");
                }
                // The value must be consumed even when ignored, or the reader would not reach the
                // next attribute.
                reader.skipAttributeValue();
            }
        }

        // Each pass consumes exactly one child element or one run of text. The loop ends only when
        // the reader reports neither, meaning this element's content is used up.
        while (true) {
            if (reader.hasElement()) {
                // The child must be opened before its name can be read, and the binder then works
                // inside it.
                reader.beginElement();
                String name = reader.nextElementName();
                ChildElementBinder<TikEPGModel.Programme> binder = childElementBinders.get(name);

                if (binder != null) {
                    // The binder reads the child's attributes and content. endElement then closes
                    // the child, so binders and the nested LangValue and Icon adapters must never
                    // close it themselves.
                    binder.fromXml(reader, config, value);
                    reader.endElement();
                } else {
                    // Unlike attributes, elements get no xmlns exemption: in strict mode any
                    // unmapped child tag, such as credits, throws an IOException. Otherwise
                    // skipRemainingElement discards the whole child with its nested content, and
                    // endElement is not called on this path.
                    if (config.exceptionOnUnreadXml()) {
                        throw new IOException("Could not map the xml element with the tag name <" + name + "> at path '" + reader.getPath() + "' to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().");
                    }
                    reader.skipRemainingElement();
                }
            } else if (reader.hasTextContent()) {
                // Character data directly inside programme has no target field. Strict mode
                // rejects it; otherwise it is skipped so the loop can go on to the next child.
                if (config.exceptionOnUnreadXml()) {
                    throw new IOException("Could not map the xml element's text content at path '" + reader.getPath() + " to java class. Have you annotated such a field in your java class to map the xml element's text content? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().");
                }
                reader.skipTextContent();
            } else {
                // Leaving the loop here leaves the programme element itself open for the caller to
                // close.
                break;
            }
        }

        // The result may have null fields and null lists for anything the input lacked; callers
        // must expect that.
        return value;
    }

    /**
     * Writes value as one element named elementName, or "programme" when the caller passes null; a
     * null value writes nothing at all. Attributes are written right after beginElement and before
     * any child. Children follow in a fixed order that does not depend on the order they were
     * read, so reading and then writing can reorder them. For example, input with url before title
     * comes back with title first.
     */
    @Override
    public void toXml(XmlWriter writer, TikXmlConfig config, TikEPGModel.Programme value, String elementName) throws IOException {
        if (value != null) {
            if (elementName == null) {
                elementName = "programme";
            }
            // Attributes are legal only between opening an element and writing its first child,
            // which is why the four attribute blocks come next.
            writer.beginElement(elementName);

            // A null attribute field is left out entirely instead of being written as an empty
            // string.
            final String id = value.id;
            if (id != null) {
                writer.attribute("id", id);
            }

            final String start = value.start;
            if (start != null) {
                writer.attribute("start", start);
            }

            final String stop = value.stop;
            if (stop != null) {
                writer.attribute("stop", stop);
            }

            final String channel = value.channel;
            if (channel != null) {
                writer.attribute("channel", channel);
            }

            // Each list is written as one child per entry under its tag name, with the LangValue
            // adapter given that name as elementName. A null list and an empty list both produce
            // no output. Entries are passed to the adapter as they are, including any null entry.
            final List<TikEPGModel.LangValue> titles = value.titles;
            if (titles != null) {
                // Index order matches the order in which fromXml appended, so repeated tags keep
                // their relative order.
                for (int i = 0; i < titles.size(); i++) {
                    TikEPGModel.LangValue element = titles.get(i);
                    config.getTypeAdapter(TikEPGModel.LangValue.class).toXml(writer, config, element, "title");
                }
            }

            final List<TikEPGModel.LangValue> originalTitles = value.originalTitles;
            if (originalTitles != null) {
                for (int i = 0; i < originalTitles.size(); i++) {
                    TikEPGModel.LangValue element = originalTitles.get(i);
                    config.getTypeAdapter(TikEPGModel.LangValue.class).toXml(writer, config, element, "title-original");
                }
            }

            final List<TikEPGModel.LangValue> subTitles = value.subTitles;
            if (subTitles != null) {
                for (int i = 0; i < subTitles.size(); i++) {
                    TikEPGModel.LangValue element = subTitles.get(i);
                    config.getTypeAdapter(TikEPGModel.LangValue.class).toXml(writer, config, element, "sub-title");
                }
            }

            final List<TikEPGModel.LangValue> descSubTitles = value.descSubTitles;
            if (descSubTitles != null) {
                for (int i = 0; i < descSubTitles.size(); i++) {
                    TikEPGModel.LangValue element = descSubTitles.get(i);
                    config.getTypeAdapter(TikEPGModel.LangValue.class).toXml(writer, config, element, "desc-sub-title");
                }
            }

            final List<TikEPGModel.LangValue> descs = value.descs;
            if (descs != null) {
                for (int i = 0; i < descs.size(); i++) {
                    TikEPGModel.LangValue element = descs.get(i);
                    config.getTypeAdapter(TikEPGModel.LangValue.class).toXml(writer, config, element, "desc");
                }
            }

            final List<TikEPGModel.LangValue> categories = value.categories;
            if (categories != null) {
                for (int i = 0; i < categories.size(); i++) {
                    TikEPGModel.LangValue element = categories.get(i);
                    config.getTypeAdapter(TikEPGModel.LangValue.class).toXml(writer, config, element, "category");
                }
            }

            final List<TikEPGModel.LangValue> genres = value.genres;
            if (genres != null) {
                for (int i = 0; i < genres.size(); i++) {
                    TikEPGModel.LangValue element = genres.get(i);
                    config.getTypeAdapter(TikEPGModel.LangValue.class).toXml(writer, config, element, "ganre");
                }
            }

            final List<TikEPGModel.LangValue> topics = value.topics;
            if (topics != null) {
                for (int i = 0; i < topics.size(); i++) {
                    TikEPGModel.LangValue element = topics.get(i);
                    config.getTypeAdapter(TikEPGModel.LangValue.class).toXml(writer, config, element, "topic");
                }
            }

            final List<TikEPGModel.LangValue> productions = value.productions;
            if (productions != null) {
                for (int i = 0; i < productions.size(); i++) {
                    TikEPGModel.LangValue element = productions.get(i);
                    config.getTypeAdapter(TikEPGModel.LangValue.class).toXml(writer, config, element, "production");
                }
            }

            final List<TikEPGModel.LangValue> countries = value.countries;
            if (countries != null) {
                for (int i = 0; i < countries.size(); i++) {
                    TikEPGModel.LangValue element = countries.get(i);
                    config.getTypeAdapter(TikEPGModel.LangValue.class).toXml(writer, config, element, "country");
                }
            }

            final List<TikEPGModel.LangValue> awards = value.awards;
            if (awards != null) {
                for (int i = 0; i < awards.size(); i++) {
                    TikEPGModel.LangValue element = awards.get(i);
                    config.getTypeAdapter(TikEPGModel.LangValue.class).toXml(writer, config, element, "award");
                }
            }

            // The element is opened only when the field is non-null, so a missing value writes no
            // empty tag. An empty string still opens and closes the element.
            if (value.regular != null) {
                writer.beginElement("regular");
                final String regular = value.regular;
                if (regular != null) {
                    writer.textContent(regular);
                }
                writer.endElement();
            }

            if (value.budget != null) {
                writer.beginElement("budget");
                final String budget = value.budget;
                if (budget != null) {
                    writer.textContent(budget);
                }
                writer.endElement();
            }

            if (value.live != null) {
                writer.beginElement("live");
                final String live = value.live;
                if (live != null) {
                    writer.textContent(live);
                }
                writer.endElement();
            }

            if (value.serial != null) {
                writer.beginElement("serial");
                final String serial = value.serial;
                if (serial != null) {
                    writer.textContent(serial);
                }
                writer.endElement();
            }

            if (value.premiere != null) {
                writer.beginElement("premiere");
                final String premiere = value.premiere;
                if (premiere != null) {
                    writer.textContent(premiere);
                }
                writer.endElement();
            }

            if (value.sport != null) {
                writer.beginElement("sport");
                final String sport = value.sport;
                if (sport != null) {
                    writer.textContent(sport);
                }
                writer.endElement();
            }

            // icons sit between sport and the text fields after it; the output position of every
            // child is fixed by this sequence alone.
            final List<TikEPGModel.Icon> icons = value.icons;
            if (icons != null) {
                for (int i = 0; i < icons.size(); i++) {
                    TikEPGModel.Icon element = icons.get(i);
                    config.getTypeAdapter(TikEPGModel.Icon.class).toXml(writer, config, element, "icon");
                }
            }

            if (value.kinopoisk != null) {
                writer.beginElement("kinopoisk");
                final String kinopoisk = value.kinopoisk;
                if (kinopoisk != null) {
                    writer.textContent(kinopoisk);
                }
                writer.endElement();
            }

            if (value.idKinopoisk != null) {
                writer.beginElement("id-kinopoisk");
                final String idKinopoisk = value.idKinopoisk;
                if (idKinopoisk != null) {
                    writer.textContent(idKinopoisk);
                }
                writer.endElement();
            }

            if (value.imdb != null) {
                writer.beginElement("imdb");
                final String imdb = value.imdb;
                if (imdb != null) {
                    writer.textContent(imdb);
                }
                writer.endElement();
            }

            if (value.idImdb != null) {
                writer.beginElement("id-imdb");
                final String idImdb = value.idImdb;
                if (idImdb != null) {
                    writer.textContent(idImdb);
                }
                writer.endElement();
            }

            if (value.date != null) {
                writer.beginElement("date");
                final String date = value.date;
                if (date != null) {
                    writer.textContent(date);
                }
                writer.endElement();
            }

            if (value.year != null) {
                writer.beginElement("year");
                final String year = value.year;
                if (year != null) {
                    writer.textContent(year);
                }
                writer.endElement();
            }

            if (value.timing != null) {
                writer.beginElement("timing");
                final String timing = value.timing;
                if (timing != null) {
                    writer.textContent(timing);
                }
                writer.endElement();
            }

            // Written back with the capital S, matching the key the reading side looks up.
            if (value.season != null) {
                writer.beginElement("Season");
                final String season = value.season;
                if (season != null) {
                    writer.textContent(season);
                }
                writer.endElement();
            }

            if (value.episodeNumber != null) {
                writer.beginElement("episode-number");
                final String episodeNumber = value.episodeNumber;
                if (episodeNumber != null) {
                    writer.textContent(episodeNumber);
                }
                writer.endElement();
            }

            if (value.fees != null) {
                writer.beginElement("fees");
                final String fees = value.fees;
                if (fees != null) {
                    writer.textContent(fees);
                }
                writer.endElement();
            }

            if (value.feesRos != null) {
                writer.beginElement("fees-ros");
                final String feesRos = value.feesRos;
                if (feesRos != null) {
                    writer.textContent(feesRos);
                }
                writer.endElement();
            }

            if (value.parental != null) {
                writer.beginElement("parental");
                final String parental = value.parental;
                if (parental != null) {
                    writer.textContent(parental);
                }
                writer.endElement();
            }

            // ratings are written after parental and before url, however they were arranged in the
            // input.
            final List<TikEPGModel.LangValue> ratings = value.ratings;
            if (ratings != null) {
                for (int i = 0; i < ratings.size(); i++) {
                    TikEPGModel.LangValue element = ratings.get(i);
                    config.getTypeAdapter(TikEPGModel.LangValue.class).toXml(writer, config, element, "rating");
                }
            }

            // url is the last child written before the programme element is closed.
            if (value.url != null) {
                writer.beginElement("url");
                final String url = value.url;
                if (url != null) {
                    writer.textContent(url);
                }
                writer.endElement();
            }
            // Closes the element opened by beginElement(elementName); every path inside the
            // non-null branch reaches this call.
            writer.endElement();
        }
    }
}
