/*
 * Streams an EPG XML file for one EPG source into the content provider. onSetup clears the
 * source's wildcard cross-channel rows and its channels, and records the programme period already
 * stored for each channel. execute parses the file with TikXml through EpgModelAdapter, whose
 * channel and programme binders turn each element into rows as it is read instead of collecting it
 * in the model. All rows pass through one shared ContentBatcher, whose callback bulk-inserts them,
 * and a final flush writes whatever is still queued. The first programme element flushes the
 * queued channel rows and calls loadArchiveTimes, so each channel's archive window is known before
 * any programme is filtered against it.
 */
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

public class EpgLoader extends FileTask {
    /**
     * Already stored programme span per channel, loaded in onSetup(). Programmes lying wholly
     * inside it are not written again.
     */
    public HashMap<String, TimeRange> timeRanges;
    /**
     * Archive window per channel, filled by loadArchiveTimes and keyed by the string in the
     * cross-channel "value" column. A programme whose channel has no entry here is never written.
     */
    public HashMap<String, ArchiveTime> archiveTimes;
    /**
     * Set in onSetup, which FileTask runs before the field initializers below.
     */
    public EpgSource source;
    // Archive times are only taken into account when the source type is allowed
    public boolean archiveEnabled = source.type.equals("EB") && FeatureFlags.archiveBuildEnabled()
            || source.type.equals("EO") && FeatureFlags.archiveCloudEnabled()
            || source.type.equals("E") && FeatureFlags.archiveManualEnabled()
            || source.type.equals("PB") && FeatureFlags.archiveBuildEnabled()
            || source.type.equals("PO") && FeatureFlags.archiveCloudEnabled()
            || source.type.equals("P") && FeatureFlags.archiveManualEnabled()
            || source.type.equals("EBP") && FeatureFlags.archiveBuildEnabled()
            || source.type.equals("EOP") && FeatureFlags.archiveCloudEnabled()
            || source.type.equals("EP") && FeatureFlags.archiveManualEnabled();
    /**
     * Set to true at the first programme element and never cleared, so the flush and
     * loadArchiveTimes call in the programme binder happen once per instance.
     */
    public boolean parsing = false;
    /**
     * Time of the current run, stored by execute. The programme filter measures each channel's
     * archive window back from this value.
     */
    public long nowMillis = 0;
    /**
     * Queue shared by both binders. onSetup creates it and execute attaches the bulk-insert
     * callback, so onSetup must run before execute.
     */
    public ContentBatcher batch;

    /**
     * Reused for every channel element: it is cleared and refilled before that channel's rows are
     * queued.
     */
    public RequestState requestState;
    /**
     * Reused for every programme element: it is reset before each one is filled.
     */
    public EpgProgram program;

    /**
     * execute creates both formats and hands them together to the programme's start and end
     * parsing. This one expects a zone offset (Z) after the timestamp; dateFormat has none.
     */
    public SimpleDateFormat fullDateFormat;
    public SimpleDateFormat dateFormat;

    public EpgLoader(File file, EpgSource source) {
        super(file, source);
    }

    /**
     * Start and end read from the stored-period query for one channel. The programme filter skips
     * any programme that lies inside [start, end].
     */
    public class TimeRange {
        public long start;
        public long end;

        public TimeRange(long start, long end) {
            this.start = start;
            this.end = end;
        }
    }

    /**
     * Archive depth for one channel, in the same unit as nowMillis, because the filter subtracts
     * it from that value. Only the time is stored.
     */
    public class ArchiveTime {
        public long time;

        public ArchiveTime(long uid, long time) {
            this.time = time;
        }
    }

    /**
     * Reads the stored-period cursor by position: column 0 is the channel uid, 1 the start and 2
     * the stop. An empty result leaves timeRanges empty, and a repeated uid keeps the period from
     * the last row.
     */
    @Override
    public void onSetup() {
        source = (EpgSource) config;

        Context ctx = ApplicationBase.getAppContext();

        // Removes this source's rows with field type "*", the same rows that loadArchiveTimes
        // rebuilds later.
        EpgDatabase.deleteFieldTypeForSource(ctx, "*", source.sourceId);

        timeRanges = new HashMap<>();
        archiveTimes = new HashMap<>();

        // The source id is appended to the URI to select this source's periods.
        Uri uri = ContentUris.withAppendedId(EPGContentProvider.programsPeriodUri, source.sourceId);
        Cursor cursor = ctx.getContentResolver().query(uri, null, null, null, null);
        // On an empty cursor, moveToFirst fails and isAfterLast is already true, so the loop body
        // never runs.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String uid = cursor.getString(0);
            long start = cursor.getLong(1);
            long stop = cursor.getLong(2);
            timeRanges.put(uid, new TimeRange(start, stop));
            cursor.moveToNext();
        }
        cursor.close();

        EpgDatabase.deleteChannelsByEpgSource(ctx, source.sourceId);

        batch = new ContentBatcher(5000);
    }

    /**
     * Rebuilds the wildcard cross-channel rows for this source and reads them back into
     * archiveTimes. The programme binder calls it right after flushing the batch, so channels
     * queued from the file's channel elements are already stored when these rows are built.
     */
    public final void loadArchiveTimes() {

        Context ctx = ApplicationBase.getAppContext();
        EpgDatabase.deleteFieldTypeForSource(ctx, "*", source.sourceId);
        EpgDatabase.insertWildcardCrossChannelsForSource(ctx, source.sourceId);

        Uri uri = EPGContentProvider.crossChannelsUri;
        // The numeric source id is concatenated into the selection, so only this source's wildcard
        // rows come back.
        String selection = "field_type='*' AND id_epgsource=" + source.sourceId;
        Cursor cursor = ApplicationBase.getAppContext().getContentResolver().query(uri, null, selection, null, null);
        // Columns are looked up by name. The map key is the "value" column read as a string, and
        // the programme filter compares it with program.getChannelId().
        int idUid = cursor.getColumnIndex("uid_channel");
        int idChan = cursor.getColumnIndex("value");
        int idTime = cursor.getColumnIndex("archive_time");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // When archiveEnabled is false, the stored archive_time is ignored and 0 is passed to
            // AppSettings.raiseDepthPast instead. For example, a row with archive_time 3600000
            // passes 3600000 when archiving is on and 0 when it is off.
            long time = AppSettings.raiseDepthPast(ctx, archiveEnabled ? cursor.getLong(idTime) : 0L);
            ArchiveTime archiveTime = new ArchiveTime(cursor.getLong(idUid), time);
            // If the same channel value appears more than once, the last row wins.
            archiveTimes.put(cursor.getString(idChan), archiveTime);
            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * Returns false without any callback when the file is missing. A read failure reports through
     * callback.onError and returns false. On success it flushes the rest of the batch, calls
     * onComplete and returns true. Database writes happen during the parse, whenever the batch
     * flushes.
     */
    @Override
    public boolean execute(final Context context, long nowMillis) {
        // Kept in a field because the programme binder reads it while the XML is being parsed.
        this.nowMillis = nowMillis;

        if (!file.exists()) return false;

        requestState = new RequestState(source.sourceId);
        program = new EpgProgram(source.sourceId);

        fullDateFormat = new SimpleDateFormat("yyyyMMddHHmmss Z");
        dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

        TimeLogger timeLogger = new TimeLogger("ANT:PARCER");

        // Each flush hands one URI and its rows to bulkInsert. An exception is printed and
        // swallowed, so those rows are lost while parsing and later flushes continue.
        batch.setCallback(new ContentBatcher.BatchCallback() {
            @Override
            public void onFlush(Object cpUri, ContentValues[] values) {
                Uri uri = (Uri) cpUri;
                try {
                    context.getContentResolver().bulkInsert(uri, values);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        timeLogger.log("Start parsing...");

        // Because exceptionOnUnreadXml is false, EpgModelAdapter skips unknown attributes,
        // elements and text instead of throwing.
        TikXml tikXml = new TikXml.Builder()
                .exceptionOnUnreadXml(false)
                .addTypeAdapter(TikEPGModel.class, new EpgModelAdapter())
                .build();

        // This prepared model is replaced by the result of read on success. On any caught error
        // the method returns before using it.
        TikEPGModel epgModel = new TikEPGModel();
        epgModel.channel = new ArrayList<>();
        epgModel.programme = new ArrayList<>();

        try {
            // The binders queue rows as a side effect of this call. By the time it returns, every
            // channel and programme row has been queued, and those from earlier flushes are
            // already stored.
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

        // Non-empty source-info-name and source-info-logo attributes on the root overwrite the
        // source's name and logo.
        if (!TextUtils.isEmpty(epgModel.getSourceName())) source.name = epgModel.getSourceName();
        if (!TextUtils.isEmpty(epgModel.getSourceLogo())) source.logo = epgModel.getSourceLogo();

        // Writes the rows still queued after the last flush that happened during parsing.
        batch.flush();
        timeLogger.log("Flush All");

        callback.onComplete();

        return true;
    }


    /**
     * Hand-written TikXml adapter for the root element. Root attributes go into the model through
     * attributeBinders, and each channel or programme child goes through its binder, which queues
     * database rows instead of keeping the element.
     */
    public class EpgModelAdapter implements TypeAdapter<TikEPGModel> {

        /**
         * Keyed by attribute name; attributes without a binder are skipped.
         */
        public Map<String, AttributeBinder<TikEPGModel>> attributeBinders = new HashMap<>();
        /**
         * Keyed by child element name; only "channel" and "programme" are mapped.
         */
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


            // Parses the element with the registered Channel adapter, then fills the shared
            // requestState and queues one channel row plus its multi-data rows. Display names
            // become params keyed by language, every icon URL is added, and null lists are
            // skipped.
            childBinders.put("channel",
                    new ChildElementBinder<TikEPGModel>() {
                        @Override
                        public void fromXml(XmlReader reader, TikXmlConfig config, TikEPGModel object) throws IOException {

                            // This only guarantees a non-null list; the parsed channel itself is
                            // not added to it.
                            if (object.channel == null)
                                object.channel = new ArrayList<>();

                            TikEPGModel.Channel channel = config.getTypeAdapter(TikEPGModel.Channel.class)
                                    .fromXml(reader, config);

                            requestState.clear();
                            requestState.setTimestamp(source.sourceId);
                            // A fresh id for each channel, shared by the channel row and the
                            // multi-data rows built from this same requestState.
                            requestState.setMultidataId(EpgDatabase.getNextId(ApplicationBase.getAppContext()));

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

                            batch.add(EPGContentProvider.channelsUri, EpgDatabase.toChannelValues(requestState));
                            batch.addMulti(EPGContentProvider.multiDataUri, EpgDatabase.buildCrossChannelValues(requestState));
                        }
                    });

            // Parses one programme and fills the shared program from it. The programme is queued
            // only if it passes the archive and stored-period checks at the end.
            childBinders.put("programme",
                    new ChildElementBinder<TikEPGModel>() {
                        @Override
                        public void fromXml(XmlReader reader, TikXmlConfig config, TikEPGModel object) throws IOException {

                            if (object.programme == null)
                                object.programme = new ArrayList<>();

                            TikEPGModel.Programme programme = config.getTypeAdapter(TikEPGModel.Programme.class)
                                    .fromXml(reader, config);

                            // The list is replaced with a fresh empty one and the parsed programme
                            // is never added, so the model holds no programmes.
                            object.programme = new ArrayList<>();

                            // Only the first programme reaches this block. Channels that appear
                            // after it in the file get no entry in archiveTimes, so the filter
                            // below drops their programmes.
                            if (!parsing) {
                                parsing = true;
                                batch.flush();
                                loadArchiveTimes();
                            }

                            program.reset();
                            // A fresh id for each programme, shared by its program row and its
                            // multi-data rows.
                            program.setMultidataId(EpgDatabase.getNextId(ApplicationBase.getAppContext()));
                            program.setChannelId(programme.getChannel());
                            // Both formats are passed in; EpgProgram decides which one applies.
                            program.parseStartTime(dateFormat, fullDateFormat, programme.getStart());
                            program.parseEndTime(dateFormat, fullDateFormat, programme.getStop());

                            if (programme.getTitles() != null) {
                                for (TikEPGModel.LangValue LangValue : programme.getTitles())
                                    program.putTitle(LangValue.getLang(), LangValue.getValue());
                            }

                            if (programme.getDescriptions() != null) {
                                for (TikEPGModel.LangValue LangValue : programme.getDescriptions())
                                    program.description.setValue(LangValue.getLang(), LangValue.getValue());
                            }

                            if (programme.getTitleAlts() != null) {
                                for (TikEPGModel.LangValue LangValue : programme.getTitleAlts())
                                    program.altTitle.setValue(LangValue.getLang(), LangValue.getValue());
                            }

                            if (programme.getSubtitles() != null) {
                                for (TikEPGModel.LangValue LangValue : programme.getSubtitles())
                                    program.subtitle.setValue(LangValue.getLang(), LangValue.getValue());
                            }

                            if (programme.getDescriptions() != null) {
                                for (TikEPGModel.LangValue LangValue : programme.getDescriptions())
                                    program.description.setValue(LangValue.getLang(), LangValue.getValue());
                            }

                            // Categories are routed by their size attribute. "short" goes to
                            // shortDescription, "normal" and "large" go to description, and any
                            // other value or a missing size goes to genres.
                            if (programme.getCategories() != null) {
                                for (TikEPGModel.LangValue LangValue : programme.getCategories()) {
                                    if (!TextUtils.isEmpty(LangValue.getSize())) {
                                        switch (LangValue.getSize()) {
                                            case "short":
                                                program.shortDescription.setValue(LangValue.getLang(), LangValue.getValue());
                                                break;
                                            case "normal":
                                                program.description.setValue(LangValue.getLang(), LangValue.getValue());
                                                break;
                                            case "large":
                                                program.description.setValue(LangValue.getLang(), LangValue.getValue());
                                                break;
                                            default:
                                                program.genres.setValue(LangValue.getLang(), LangValue.getValue());
                                                break;
                                        }
                                    } else {
                                        program.genres.setValue(LangValue.getLang(), LangValue.getValue());
                                    }
                                }
                            }

                            if (programme.getCredits() != null) {
                                for (TikEPGModel.LangValue LangValue : programme.getCredits())
                                    program.people.setValue(LangValue.getLang(), LangValue.getValue());
                            }

                            if (programme.getRatings() != null) {
                                for (TikEPGModel.LangValue LangValue : programme.getRatings())
                                    program.ageRating.setValue(LangValue.getLang(), LangValue.getValue());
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
                                    program.languageList.setValue(LangValue.getLang(), LangValue.getValue());
                            }

                            if (programme.getDirectors() != null) {
                                // Directors are keyed by getKey rather than by the language.
                                for (TikEPGModel.LangValue LangValue : programme.getDirectors())
                                    program.directorList.setValue(LangValue.getKey(), LangValue.getValue());
                            }

                            // Vertical icons with a kind and a URL fill posters: a "poster" kind
                            // is always set, any other kind only while posters is still empty.
                            // Icons failing that test go to frames if their kind is "frame" and
                            // are ignored if it is "face". Everything else falls into the last
                            // branch.
                            if (programme.getIcons() != null) {

                                for (TikEPGModel.Icon icon : programme.getIcons()) {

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
                                        if (!TextUtils.isEmpty(icon.getKind())) {

                                            String url = icon.getUrl();

                                            // Если картинка с тэгом _small пытаемся ее преобразовать в "бОльшую"...
                                            if (!TextUtils.isEmpty(url) && url.contains("/film_small/")) {

                                                // Worked example: a/film_small/42/7_1.jpg becomes
                                                // a/film/42/7_1.jpg. The part after /film/ is
                                                // 42/7_1.jpg, which contains a slash, so code
                                                // becomes /42. There is no /42_ to replace, and the
                                                // remaining underscores turn into slashes, giving
                                                // a/film/42/7/1.jpg in frames. For
                                                // a/film_small/42.jpg no frame is stored.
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
                                        // Runs for every icon that reaches this branch, including
                                        // ones with an empty kind, after any frame or poster set
                                        // just above.
                                        program.posters.setValue(icon.getType(), icon.getUrl());
                                    }
                                }
                            }

                            // Single-valued fields are stored under the empty key. The description
                            // and subtitle set here come after the language-keyed lists above.
                            program.originalTitle.setValue("", programme.getOriginalTitle());
                            program.year.setValue("", programme.getYear());
                            program.ageRating.setValue("", programme.getRating());
                            program.season.setValue("", programme.getSeason());
                            program.episode.setValue("", programme.getEpisodeNum());
                            program.subtitle.setValue("", programme.getSubtitle());
                            program.description.setValue("", programme.getDescription());
                            program.mainCategoryValue.setValue("", programme.getCategory());
                            program.seriesName.setValue("", programme.getEpisodeTitle());
                            program.durationMinutes.setValue("", programme.getLength());
                            program.tagline.setValue("", programme.getNote());
                            program.links.setValue("", programme.getLinks());
                            program.relatedLinks.setValue("", programme.getUrl());

                            // External ids are turned into title-page links under the same empty
                            // key as links. When both ids are present, the second call runs last.
                            if (!TextUtils.isEmpty(programme.getImdbId())) {
                                program.links.setValue("", "https://www.imdb.com/title/" + programme.getImdbId() + "/");
                            }
                            if (!TextUtils.isEmpty(programme.getKinopoiskId())) {
                                program.links.setValue("", "https://www.kinopoisk.ru/film/" + programme.getKinopoiskId() + "/");
                            }
                            if (!TextUtils.isEmpty(programme.getKinopoiskTitle())) {
                                program.kinopoiskRating.setValue("", programme.getKinopoiskTitle());
                            }

                            // Scores containing "/10" go to starRating, keyed by attr, with the
                            // suffix removed and the decimal point turned into a comma: 7.5/10
                            // becomes 7,5. Other scores are kept in kinopoiskRating only when they
                            // have an attr.
                            if (programme.getScores() != null) {
                                for (TikEPGModel.LangValue LangValue : programme.getScores()) {

                                    if (LangValue.getValue().contains("/10")) {
                                        program.starRating.setValue(LangValue.getAttr(), LangValue.getValue()
                                                .replace("/10", "")
                                                .replace(".", ","));
                                    } else {
                                        if (!TextUtils.isEmpty(LangValue.getAttr()))
                                            program.kinopoiskRating.setValue(LangValue.getAttr(), LangValue.getValue());
                                    }
                                }
                            }

                            // Worked example: with nowMillis 10,000,000 and an archive time of
                            // 7,200,000, a programme must end after 2,800,000. If the stored
                            // period is 5,000,000–9,000,000, a programme from 6,000,000 to
                            // 7,000,000 is skipped. One from 8,500,000 to 9,500,000 is written
                            // because it ends past the stored end.
                            if (program.isValid()) {
                                ArchiveTime archiveTime = archiveTimes.get(program.getChannelId());
                                if (archiveTime != null) {
                                    if (program.getEndTime() > (nowMillis - archiveTime.time)) {
                                        TimeRange timeRange = timeRanges.get(program.getChannelId());
                                        if (timeRange == null || program.getStartTime() < timeRange.start || program.getEndTime() > timeRange.end) {
                                            batch.add(EPGContentProvider.programsUri, EpgDatabase.toProgramValues(program));
                                            batch.addMulti(EPGContentProvider.multiDataUri, EpgDatabase.buildMultidataValues(program));
                                        }
                                    }
                                }
                            }
                        }
                    });
        }

        /**
         * Reads every root attribute through attributeBinders, then loops over the children. A
         * mapped child is handled by its binder and closed with endElement; an unmapped one is
         * skipped whole. The loop returns once no element and no text content remain, leaving the
         * model with root-attribute data but no channels or programmes.
         */
        @Override
        public TikEPGModel fromXml(XmlReader reader, TikXmlConfig config) throws IOException {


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
