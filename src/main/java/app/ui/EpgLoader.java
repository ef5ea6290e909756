package app.ui;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.tickaroo.tikxml.TikXml;
import com.tickaroo.tikxml.TikXmlConfig;
import com.tickaroo.tikxml.XmlReader;
import com.tickaroo.tikxml.XmlWriter;
import com.tickaroo.tikxml.typeadapter.AttributeBinder;
import com.tickaroo.tikxml.typeadapter.ChildElementBinder;
import com.tickaroo.tikxml.typeadapter.TypeAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okio.Okio;

import team.anterra.player.ApplicationBase;
import team.anterra.player.epg.EPGContentProvider;
import team.anterra.player.epg.parsers.TikEPGModel;

/**
 * Reads one EPG XML file in a single streaming pass. Channels and programmes are written to the
 * content provider through the batcher while the file is read, not collected in the returned
 * model.
 */
public class EpgLoader extends FileTask {
    /**
     * Already stored programme span per channel, loaded in prepare(). Programmes lying wholly
     * inside it are not written again.
     */
    public HashMap<String, TimeRange> timeRanges;
    /**
     * Archive window per channel, keyed by the cross-table "value" column, filled once at the
     * first programme.
     */
    public HashMap<String, ArchiveTime> archiveTimes;
    // Archive times are only taken into account when the source type is allowed
    public boolean archiveEnabled = source.type.equals("EB") && Features.isBEnabled()
            || source.type.equals("EO") && Features.isOEnabled()
            || source.type.equals("E") && Features.isEnabled()
            || source.type.equals("PB") && Features.isBEnabled()
            || source.type.equals("PO") && Features.isOEnabled()
            || source.type.equals("P") && Features.isEnabled()
            || source.type.equals("EBP") && Features.isBEnabled()
            || source.type.equals("EOP") && Features.isOEnabled()
            || source.type.equals("EP") && Features.isEnabled();
    /**
     * Stays false until the first <programme>. That is the switch from the channel phase to the
     * programme phase.
     */
    public boolean parsing = false;
    public long nowMillis = 0;
    public ContentBatcher batch;

    public RequestState requestState;
    public EpgProgram program;

    /**
     * Start and stop strings are parsed with both formats: with a zone offset and without one.
     */
    public SimpleDateFormat fullDateFormat;
    public SimpleDateFormat dateFormat;

    public EpgLoader(File file, TaskParams params) {
        super(file, params);
    }

    public class TimeRange {
        public long start;
        public long end;

        public TimeRange(long start, long end) {
            this.start = start;
            this.end = end;
        }
    }

    public class ArchiveTime {
        public long time;

        public ArchiveTime(long uid, long time) {
            this.time = time;
        }
    }

    @Override
    public void prepare() {

        Context ctx = ApplicationBase.getAppContext();

        EpgStore.clearSource(ctx, "*", source.id);

        timeRanges = new HashMap<>();
        archiveTimes = new HashMap<>();

        // The ranges are read before resetSource, so they describe what was stored before this
        // load.
        Uri uri = ContentUris.withAppendedId(EPGContentProvider.programmeRangesUri, source.id);
        Cursor cursor = ctx.getContentResolver().query(uri, null, null, null, null);
        // On an empty cursor moveToFirst fails, isAfterLast is true and the loop does not run.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String uid = cursor.getString(0);
            long start = cursor.getLong(1);
            long stop = cursor.getLong(2);
            timeRanges.put(uid, new TimeRange(start, stop));
            cursor.moveToNext();
        }
        cursor.close();

        EpgStore.resetSource(ctx, source.id);

        // Rows are buffered and sent in bulk, 5000 rows at a time.
        batch = new ContentBatcher(5000);
    }

    /**
     * Called only from the first programme, after the channel rows were flushed. The cross rows it
     * queries are the ones the channel binder just wrote.
     */
    public final void loadArchiveTimes() {

        Context ctx = ApplicationBase.getAppContext();
        EpgStore.clearSource(ctx, "*", source.id);
        EpgStore.clearSource(ctx, source.id);

        Uri uri = EPGContentProvider.crossChannelsUri;
        String selection = "field_type='*' AND id_epgsource=" + source.id;
        Cursor cursor = ApplicationBase.getAppContext().getContentResolver().query(uri, null, selection, null, null);
        int idUid = cursor.getColumnIndex("uid_channel");
        int idChan = cursor.getColumnIndex("value");
        int idTime = cursor.getColumnIndex("archive_time");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // With archives disabled for this source type, 0 is passed in place of the stored
            // archive time.
            long time = PrefsUtils.getArchiveTime(ctx, archiveEnabled ? cursor.getLong(idTime) : 0L);
            ArchiveTime archiveTime = new ArchiveTime(cursor.getLong(idUid), time);
            archiveTimes.put(cursor.getString(idChan), archiveTime);
            cursor.moveToNext();
        }
        cursor.close();
    }

    @Override
    public boolean parse(final Context context, long nowMillis) {
        this.nowMillis = nowMillis;

        if (!file.exists()) return false;

        requestState = new RequestState(source.id);
        program = new EpgProgram(source.id);

        fullDateFormat = new SimpleDateFormat("yyyyMMddHHmmss Z");
        dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

        TimeLogger timeLogger = new TimeLogger("ANT:PARCER");

        // A failing bulkInsert is only printed. That batch is lost and parsing goes on.
        batch.setCallback(new ContentBatcher.BatchCallback() {
            @Override
            public void execute(Object cpUri, ContentValues[] values) {
                Uri uri = (Uri) cpUri;
                try {
                    context.getContentResolver().bulkInsert(uri, values);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        timeLogger.log("Start parsing...");

        // Unknown attributes, elements and text are skipped rather than raising an IOException.
        TikXml tikXml = new TikXml.Builder()
                .exceptionOnUnreadXml(false)
                .addTypeAdapter(TikEPGModel.class, new EpgModelAdapter())
                .build();

        TikEPGModel epgModel = new TikEPGModel();
        epgModel.channel = new ArrayList<>();
        epgModel.programme = new ArrayList<>();

        // All writes happen inside this read, through the child binders.
        try {
            epgModel = tikXml.read(Okio.buffer(Okio.source(new FileInputStream(file))), TikEPGModel.class);
        } catch (OutOfMemoryError e) {
            callback.onError(-999);
            e.printStackTrace();
            return false;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            callback.onError(-66);
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            callback.onError(-1);
            return false;
        }

        timeLogger.log("End parsing...");

        if (!TextUtils.isEmpty(epgModel.getSourceName())) source.name = epgModel.getSourceName();
        if (!TextUtils.isEmpty(epgModel.getSourceLogo())) source.logo = epgModel.getSourceLogo();

        // Sends the rows still buffered after the last element, at most one partial batch.
        batch.flush();
        timeLogger.log("Flush All");

        callback.onFinish();

        return true;
    }


    /**
     * Root adapter: attributes of the root element fill source info, and each <channel> and
     * <programme> child is handled as soon as it is read.
     */
    public class EpgModelAdapter implements TypeAdapter<TikEPGModel> {

        public Map<String, AttributeBinder<TikEPGModel>> attributeBinders = new HashMap<>();
        public Map<String, ChildElementBinder<TikEPGModel>> childBinders = new HashMap<>();

        public EpgModelAdapter() {

            attributeBinders.put("source-info-logo",
                    new AttributeBinder<TikEPGModel>() {
                        @Override
                        public void fromXml(XmlReader reader, TikXmlConfig config, TikEPGModel object) throws IOException {
                            object.sourceLogo = reader.nextAttributeValue();
                        }
                    });

            attributeBinders.put("source-info-name",
                    new AttributeBinder<TikEPGModel>() {
                        @Override
                        public void fromXml(XmlReader reader, TikXmlConfig config, TikEPGModel object) throws IOException {
                            object.sourceName = reader.nextAttributeValue();
                        }
                    });

            attributeBinders.put("source-info-url",
                    new AttributeBinder<TikEPGModel>() {
                        @Override
                        public void fromXml(XmlReader reader, TikXmlConfig config, TikEPGModel object) throws IOException {
                            object.sourceUrl = reader.nextAttributeValue();
                        }
                    });


            childBinders.put("channel",
                    new ChildElementBinder<TikEPGModel>() {
                        @Override
                        public void fromXml(XmlReader reader, TikXmlConfig config, TikEPGModel object) throws IOException {

                            if (object.channel == null)
                                object.channel = new ArrayList<>();

                            TikEPGModel.Channel channel = config.getTypeAdapter(TikEPGModel.Channel.class)
                                    .fromXml(reader, config, false);

                            // One RequestState is reused for every channel, so it must be cleared
                            // before filling.
                            requestState.clear();
                            requestState.setTimestamp(EpgStore.formatNow(ApplicationBase.getAppContext()));

                            if (channel.getDisplayNames() != null) {
                                for (TikEPGModel.LangValue LangValue : channel.getDisplayNames()) {
                                    requestState.addParam(LangValue.getLang(), LangValue.getValue());
                                }
                            }

                            if (channel.getIcons() != null) {
                                for (TikEPGModel.Icon icon : channel.getIcons()) {
                                    requestState.addIcon(icon.getUrl());
                                }
                            }

                            requestState.setChannelId(channel.getId());

                            // The channel row and its cross rows go to different URIs in the same
                            // batcher.
                            batch.add(EPGContentProvider.channelsUri, EpgStore.toValues(requestState));
                            batch.addMulti(EPGContentProvider.crossUri, EpgStore.toCrossValues(requestState));
                        }
                    });

            childBinders.put("programme",
                    new ChildElementBinder<TikEPGModel>() {
                        @Override
                        public void fromXml(XmlReader reader, TikXmlConfig config, TikEPGModel object) throws IOException {

                            if (object.programme == null)
                                object.programme = new ArrayList<>();

                            TikEPGModel.Programme programme = config.getTypeAdapter(TikEPGModel.Programme.class)
                                    .fromXml(reader, config, false);

                            // Programmes are not kept on the model, so memory does not grow with
                            // the number of programmes.
                            object.programme = new ArrayList<>();

                            // The first programme flushes pending channel rows so loadArchiveTimes
                            // can see them in the provider.
                            if (!parsing) {
                                parsing = true;
                                batch.flush();
                                loadArchiveTimes();
                            }

                            // The single EpgProgram instance is reused and must be cleared for
                            // each programme.
                            program.clear();
                            program.setChannelId(programme.getChannel());
                            program.setUpdated(EpgStore.formatNow(ApplicationBase.getAppContext()));
                            program.setStartTime(dateFormat, fullDateFormat, programme.getStart());
                            program.setStopTime(dateFormat, fullDateFormat, programme.getStop());

                            if (programme.getTitles() != null) {
                                for (TikEPGModel.LangValue LangValue : programme.getTitles())
                                    program.addTitle(LangValue.getLang(), LangValue.getValue());
                            }

                            if (programme.getDescriptions() != null) {
                                for (TikEPGModel.LangValue LangValue : programme.getDescriptions())
                                    program.addDescription(LangValue.getLang(), LangValue.getValue());
                            }

                            if (programme.getTitleAlts() != null) {
                                for (TikEPGModel.LangValue LangValue : programme.getTitleAlts())
                                    program.titleAlts.setValue(LangValue.getLang(), LangValue.getValue());
                            }

                            if (programme.getSubtitles() != null) {
                                for (TikEPGModel.LangValue LangValue : programme.getSubtitles())
                                    program.subtitles.setValue(LangValue.getLang(), LangValue.getValue());
                            }

                            if (programme.getDescriptions() != null) {
                                for (TikEPGModel.LangValue LangValue : programme.getDescriptions())
                                    program.addDescription(LangValue.getLang(), LangValue.getValue());
                            }

                            // The size attribute routes a category to the short, normal or large
                            // description. A missing or other size adds it as plain text.
                            if (programme.getCategories() != null) {
                                for (TikEPGModel.LangValue LangValue : programme.getCategories()) {
                                    if (!TextUtils.isEmpty(LangValue.getSize())) {
                                        switch (LangValue.getSize()) {
                                            case "short":
                                                program.shortDescription.setValue(LangValue.getLang(), LangValue.getValue());
                                                break;
                                            case "normal":
                                                program.normalDescription.setValue(LangValue.getLang(), LangValue.getValue());
                                                break;
                                            case "large":
                                                program.largeDescription.setValue(LangValue.getLang(), LangValue.getValue());
                                                break;
                                            default:
                                                program.addText(LangValue.getLang(), LangValue.getValue());
                                                break;
                                        }
                                    } else {
                                        program.addText(LangValue.getLang(), LangValue.getValue());
                                    }
                                }
                            }

                            if (programme.getCredits() != null) {
                                for (TikEPGModel.LangValue LangValue : programme.getCredits())
                                    program.credits.setValue(LangValue.getLang(), LangValue.getValue());
                            }

                            if (programme.getRatings() != null) {
                                for (TikEPGModel.LangValue LangValue : programme.getRatings())
                                    program.ratings.setValue(LangValue.getLang(), LangValue.getValue());
                            }

                            if (programme.getGenres() != null) {
                                for (TikEPGModel.LangValue LangValue : programme.getGenres())
                                    program.genres.setValue(LangValue.getLang(), LangValue.getValue());
                            }

                            if (programme.getCountries() != null) {
                                for (TikEPGModel.LangValue LangValue : programme.getCountries())
                                    program.countries.setValue(LangValue.getLang(), LangValue.getValue());
                            }

                            if (programme.getLanguages() != null) {
                                for (TikEPGModel.LangValue LangValue : programme.getLanguages())
                                    program.languages.setValue(LangValue.getLang(), LangValue.getValue());
                            }

                            // Directors are keyed by getKey(), not by language.
                            if (programme.getDirectors() != null) {
                                for (TikEPGModel.LangValue LangValue : programme.getDirectors())
                                    program.directors.setValue(LangValue.getKey(), LangValue.getValue());
                            }

                            if (programme.getIcons() != null) {

                                for (TikEPGModel.Icon icon : programme.getIcons()) {

                                    // A vertical icon with kind and URL becomes the poster. Kind
                                    // "poster" always overwrites; other kinds fill it only if it
                                    // is still empty.
                                    if (!TextUtils.isEmpty(icon.getKind()) &&
                                            !TextUtils.isEmpty(icon.getUrl()) &&
                                            !TextUtils.isEmpty(icon.getOrientation()) &&
                                            icon.getOrientation().equalsIgnoreCase("vertical")) {

                                        if (icon.getKind().equalsIgnoreCase("poster"))
                                            program.posters.setValue("", icon.getUrl());
                                        else if (program.posters.isEmpty())
                                            program.posters.setValue("", icon.getUrl());

                                    } else if (!TextUtils.isEmpty(icon.getKind()) &&
                                            icon.getKind().equalsIgnoreCase("frame")) {
                                        program.frames.setValue("", icon.getUrl());
                                    } else if (!TextUtils.isEmpty(icon.getKind()) &&
                                            icon.getKind().equalsIgnoreCase("face")) {
                                        //TODO: пока ничего не делаем с лицами
                                    } else {
                                        // Reached for icons that are neither a vertical poster, a
                                        // frame nor a face, including ones with no kind.
                                        if (!TextUtils.isEmpty(icon.getKind())) {

                                            String url = icon.getUrl();

                                            // Если картинка с тэгом _small пытаемся ее преобразовать в "бОльшую"...
                                            if (!TextUtils.isEmpty(url) && url.contains("/film_small/")) {

                                                // Example: "x/film_small/7/7_a.jpg" becomes
                                                // "x/film/7/7_a.jpg". The code is "/7", "/7_" is
                                                // replaced by "/", and the result is
                                                // "x/film/7/a.jpg". This is stored as a frame only
                                                // when a "/" follows the code.
                                                url = url.replace("/film_small/", "/film/");
                                                String code = url.split("/film/")[1];

                                                if (code.contains("/")) {
                                                    code = "/" + code.split("/")[0];
                                                    url = url.replace(code + "_", "/").replace("_", "/");
                                                    program.frames.setValue("", url);
                                                }

                                            } else {
                                                program.posters.setValue("", icon.getUrl());
                                            }

                                        }
                                        // Every icon reaching this branch is also stored as a
                                        // poster keyed by its type.
                                        program.posters.setValue(icon.getType(), icon.getUrl());
                                    }
                                }
                            }

                            program.originalTitle.setValue("", programme.getOriginalTitle());
                            program.year.setValue("", programme.getYear());
                            program.rating.setValue("", programme.getRating());
                            program.season.setValue("", programme.getSeason());
                            program.episodeNum.setValue("", programme.getEpisodeNum());
                            program.subtitle.setValue("", programme.getSubtitle());
                            program.description.setValue("", programme.getDescription());
                            program.category.setValue("", programme.getCategory());
                            program.episodeTitle.setValue("", programme.getEpisodeTitle());
                            program.aspect.setValue("", programme.getAspect());
                            program.length.setValue("", programme.getLength());
                            program.note.setValue("", programme.getNote());
                            // These links can be overwritten below: a Kinopoisk ID wins over an
                            // IMDb ID, and both win over the parsed links.
                            program.links.setValue("", programme.getLinks());
                            program.url.setValue("", programme.getUrl());
                            program.imdbRef.setValue("", programme.getImdbId());

                            if (!TextUtils.isEmpty(programme.getImdbId())) {
                                program.links.setValue("", "https://www.imdb.com/title/" + programme.getImdbId() + "/");
                                program.imdbId.setValue("", programme.getImdbId());
                            }
                            if (!TextUtils.isEmpty(programme.getKinopoiskId())) {
                                program.links.setValue("", "https://www.kinopoisk.ru/film/" + programme.getKinopoiskId() + "/");
                                program.kinopoiskId.setValue("", programme.getKinopoiskId());
                            }
                            if (!TextUtils.isEmpty(programme.getKinopoiskTitle())) {
                                program.kinopoiskTitle.setValue("", programme.getKinopoiskTitle());
                            }

                            if (programme.getScores() != null) {
                                for (TikEPGModel.LangValue LangValue : programme.getScores()) {

                                    // "7.5/10" is stored as "7,5" under the score's attribute.
                                    // Other scores go to kinopoiskTitle, and only when they have
                                    // an attribute.
                                    if (LangValue.getValue().contains("/10")) {
                                        program.ratingValues.setValue(LangValue.getAttr(), LangValue.getValue()
                                                .replace("/10", "")
                                                .replace(".", ","));
                                    } else {
                                        if (!TextUtils.isEmpty(LangValue.getAttr()))
                                            program.kinopoiskTitle.setValue(LangValue.getAttr(), LangValue.getValue());
                                    }
                                }
                            }

                            // A programme is written only if its channel has an archive window, it
                            // ends after nowMillis minus that window, and it is not wholly inside
                            // the stored range.
                            if (program.hasArchive()) {
                                ArchiveTime archiveTime = archiveTimes.get(program.getChannelId());
                                if (archiveTime != null) {
                                    // Example: nowMillis 10,000,000 and window 3,600,000 keep only
                                    // programmes ending after 6,400,000.
                                    if (program.getEndTime() > (nowMillis - archiveTime.time)) {
                                        TimeRange timeRange = timeRanges.get(program.getChannelId());
                                        // With no stored range for the channel, the programme is
                                        // always written.
                                        if (timeRange == null || program.getStartTime() < timeRange.start || program.getEndTime() > timeRange.end) {
                                            batch.add(EPGContentProvider.programmesUri, EpgStore.toValues(program));
                                            batch.addMulti(EPGContentProvider.crossUri, EpgStore.toCrossValues(program));
                                        }
                                    }
                                }
                            }
                        }
                    });
        }

        @Override
        public TikEPGModel fromXml(XmlReader reader, TikXmlConfig config, boolean b) throws IOException {


            TikEPGModel epgModel = new TikEPGModel();

            while (reader.hasAttribute()) {
                String name = reader.nextAttributeName();
                AttributeBinder<TikEPGModel> attributeBinder = attributeBinders.get(name);
                if (attributeBinder != null) {
                    attributeBinder.fromXml(reader, config, epgModel);
                } else if (config.exceptionOnUnreadXml() && !name.startsWith("xmlns")) {
                    throw new IOException("Could not map the xml attribute with the name '" + name + "' at path " + reader.getPath() + " to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().");
                } else {
                    reader.skipAttributeValue();
                }
            }

            while (true) {
                // process nested xml elements
                if (reader.hasElement()) {
                    reader.beginElement();
                    String name = reader.nextElementName();
                    ChildElementBinder<TikEPGModel> childElementBinder = childBinders.get(name);
                    if (childElementBinder != null) {
                        childElementBinder.fromXml(reader, config, epgModel);
                        // A handled child is closed here. An unhandled one is skipped together
                        // with its subtree.
                        reader.endElement();
                    } else if (config.exceptionOnUnreadXml()) {
                        throw new IOException("Could not map the xml element with the tag name <" + name + "> at path '" + reader.getPath() + "' to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().");
                    } else {
                        reader.skipRemainingElement();
                    }
                    continue;
                }

                // Process text content of xml element
                if (!reader.hasTextContent()) {
                    return epgModel;
                }
                if (config.exceptionOnUnreadXml()) {
                    throw new IOException("Could not map the xml element's text content at path '" + reader.getPath() + " to java class. Have you annotated such a field in your java class to map the xml element's text content? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().");
                } else {
                    reader.skipTextContent();
                }
            }
        }

        @Override
        public void toXml(XmlWriter xmlWriter, TikXmlConfig config, TikEPGModel epgModel, String s) throws IOException {

        }

    }

}
