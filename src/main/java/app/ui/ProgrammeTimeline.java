/*
 * Builds lists of programmes for a channel from rows of the EPG content provider, mixed with
 * filler pieces where the guide has gaps. queryPrograms turns provider rows into EpgProgram
 * objects. buildProgrammes and buildProgrammesFrom walk a time range, taking each programme that
 * covers the current point and filling gaps with pieces of at most one slot each. buildSlots,
 * buildFixedSlots and buildSlot make bare slots with no guide data. The fetch methods first get
 * the time from NetworkTimeTask and build in its callback, and the start and end modes in
 * AppSettings decide how far a range reaches.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import team.anterra.player.ApplicationBase;
import team.anterra.player.epg.EPGContentProvider;

public class ProgrammeTimeline {

	/**
	 * The time is fetched on NetworkTimeTask's background thread, but this lambda runs in its
	 * onPostExecute. The provider query and the list building therefore happen on the main thread,
	 * before the callback gets both the time and the list.
	 */
	public static void fetchProgrammes(SourceInfo sourceInfo, String channelId, ProgrammeCallback callback) {
		NetworkTimeTask.execute(times -> callback.onProgrammes(times, buildProgrammes(times, sourceInfo, channelId)));
	}

	/**
	 * Same flow, but the callback gets bare slots from buildSlots around the fetched time, with no
	 * provider query.
	 */
	public static void fetchProgrammes(SourceInfo sourceInfo, ProgrammeCallback callback) {
		NetworkTimeTask.execute(times -> callback.onProgrammes(times, buildSlots(sourceInfo, times)));
	}

	/**
	 * Walks from times to the end of the window, or to the end of the last programme found if that
	 * is later, adding covering programmes and fillers for gaps. If the query throws, the list
	 * comes back empty. If no programmes are found, the list holds only filler up to times plus
	 * the window length.
	 */
	public static ArrayList<EpgProgram> buildProgrammes(long times, SourceInfo sourceInfo, String channelId, int limit) {
		ChannelsLiveData liveData = ChannelsLiveData.getInstance();
		SourceInfo mediaItem = liveData.getCurrentItem();
		// When this source is the one now playing, the walk starts from the playback position
		// instead of the given time.
		if (mediaItem != null && sourceInfo.getSourceId().equals(mediaItem.getSourceId())) {
			times = liveData.getPlaybackTime();
		}
		Context context = ApplicationBase.getAppContext();
		ArrayList<EpgProgram> programmes = new ArrayList<>();
		long slot = AppSettings.getSlotLength(context);
		// Archive length in milliseconds, zero when the source has no archive. It becomes the
		// delay of every piece only when limit is 0, so a limited list gets delay 0.
		long archive = sourceInfo.hasArchive() ? sourceInfo.getArchiveSeconds() * 1000L : 0;
		long fastforward = (limit == 0 ? archive : 0);
		long until = times + AppSettings.getWindowLength(context);
		int ndx = 0;
		ArrayList<EpgProgram> epgPrograms = null;
		try {
			epgPrograms = queryPrograms(sourceInfo.getChannelId(), channelId, times, limit);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (epgPrograms != null) {
			if (epgPrograms.size() > 0) {
				// until is never shortened: the window sets the least reach, and the last
				// programme can push it further.
				until = Math.max(until, epgPrograms.get(epgPrograms.size() - 1).getEndTime());
			}
			while (times < until) {
				EpgProgram epgProgram = epgPrograms.size() > 0 && ndx < epgPrograms.size() ? epgPrograms.get(ndx) : null;
				// A point counts as covered when it lies between a programme's start and end, both
				// inclusive. For example, take a 30-minute slot, times 10:10 and a next programme
				// at 10:20. If alignToSlot(10:10) gives 10:00, ts steps to 10:30 and is cut to
				// 10:20, so the filler runs from 10:10 to 10:20.
				if (epgProgram == null || times < epgProgram.getStartTime() || times > epgProgram.getEndTime()) {
					// no programme covers this time: fill the gap up to the next slot boundary
					long ts = DateTimeUtils.alignToSlot(times);
					while (ts <= times) {
						ts += slot;
					}
					ts = Math.min(ts, epgProgram != null ? epgProgram.getStartTime() : Long.MAX_VALUE);
					EpgProgram image = new EpgProgram();
					image.setStartTime(times);
					if (times + slot > ts) {
						image.setEndTime(ts);
					} else {
						image.setEndTime(times + slot);
					}
					times = image.getEndTime();
					image.setDelay(fastforward);
					programmes.add(image);
				} else {
					// A covering programme is added whole, even if it began before times, and the
					// walk jumps to its end. ndx advances only here, so fillers never step past a
					// programme.
					ndx++;
					times = epgProgram.endTime;
					epgProgram.setDelay(fastforward);
					programmes.add(epgProgram);
				}
			}
		}
		return programmes;
	}

	public static ArrayList<EpgProgram> buildProgrammes(long times, SourceInfo sourceInfo, String channelId) {
		return buildProgrammesFrom(null, times, sourceInfo, channelId, 0);
	}

	/**
	 * Like buildProgrammes, but the walk starts at a point moved back from time by the start mode
	 * and ends where the end mode says. It can take an already fetched list, and every piece,
	 * queried or filler, gets the archive length as its delay.
	 */
	public static ArrayList<EpgProgram> buildProgrammesFrom(ArrayList<EpgProgram> epgPrograms,
	                                                 long time, SourceInfo sourceInfo, String channelId, int limit) {
		Context context = ApplicationBase.getAppContext();
		ArrayList<EpgProgram> programmes = new ArrayList<>();
		long slot = AppSettings.getSlotLength(context);
		// Unlike buildProgrammes, hasArchive is not checked here, so the delay is whatever
		// getArchiveSeconds gives, in milliseconds.
		long archive = sourceInfo.getArchiveSeconds() * 1000L;
		long start = time;
		// bycatchup goes back by the archive length, but only for sources with their own limit.
		// bybigger and bysmaller go back by getLimitBigger or getLimitSmaller of the archive for
		// such sources, and by the default length otherwise. byperiod goes back by the default
		// length, and any other mode starts at time.
		if (!AppSettings.getStartMode(ApplicationBase.getAppContext()).equalsIgnoreCase("bycatchup")) {
			if (AppSettings.getStartMode(ApplicationBase.getAppContext()).equalsIgnoreCase("bybigger")) {
				long firstidx = sourceInfo.usesOwnLimit() ? AppSettings.getLimitBigger(context, archive) : AppSettings.getDefaultLength(context);
				start = time - firstidx;
			} else if (AppSettings.getStartMode(ApplicationBase.getAppContext()).equalsIgnoreCase("bysmaller")) {
				long smallidx = sourceInfo.usesOwnLimit() ? AppSettings.getLimitSmaller(context, archive) : AppSettings.getDefaultLength(context);
				start = time - smallidx;
			} else if (!AppSettings.getStartMode(ApplicationBase.getAppContext()).equalsIgnoreCase("byperiod")) {
				start = time;
			} else {
				long itentry = AppSettings.getDefaultLength(ApplicationBase.getAppContext());
				start = time - itentry;
			}
		} else {
			if (sourceInfo.usesOwnLimit()) {
				start = time - sourceInfo.getArchiveSeconds() * 1000L;
			} else start = time;
		}
		ArrayList<EpgProgram> epgPrograms1 = null;
		// A passed list is used without a query, and its own programmes are changed by setDelay
		// below. The query, when one is made, asks from start, not from time.
		if (epgPrograms == null) {
			try {
				epgPrograms1 = queryPrograms(sourceInfo.getChannelId(), channelId, start, limit);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else epgPrograms1 = epgPrograms;
		if (epgPrograms1 != null) {
			// max begins as the end of the last programme, or as time when none came back. byepg
			// and any unknown end mode keep it, and byperiod replaces it with time plus the window
			// length. bybigger and bysmaller take the larger or the smaller of those two values.
			long max = !epgPrograms1.isEmpty() ? epgPrograms1.get(epgPrograms1.size() - 1).getEndTime() : time;
			if (!AppSettings.getEndMode(ApplicationBase.getAppContext()).equalsIgnoreCase("byepg")) {
				if (AppSettings.getEndMode(ApplicationBase.getAppContext()).equalsIgnoreCase("byperiod")) {
					max = time + AppSettings.getWindowLength(ApplicationBase.getAppContext());
				} else if (AppSettings.getEndMode(ApplicationBase.getAppContext()).equalsIgnoreCase("bybigger")) {
					max = Math.max(time + AppSettings.getWindowLength(ApplicationBase.getAppContext()), max);
				} else if (AppSettings.getEndMode(ApplicationBase.getAppContext()).equalsIgnoreCase("bysmaller")) {
					max = Math.min(time + AppSettings.getWindowLength(ApplicationBase.getAppContext()), max);
				}
			}
			int ndx = 0;
			long ts = start;
			while (ts < max) {
				EpgProgram epgProgram = epgPrograms1.size() > 0 && ndx < epgPrograms1.size() ? epgPrograms1.get(ndx) : null;
				if (epgProgram == null || ts < epgProgram.getStartTime() || ts > epgProgram.getEndTime()) {
					// no programme covers this time: fill the gap up to the next slot boundary
					long next = DateTimeUtils.alignToSlot(ts);
					while (next <= ts) {
						next += slot;
					}
					next = Math.min(next, epgProgram != null ? epgProgram.getStartTime() : Long.MAX_VALUE);
					EpgProgram image = new EpgProgram();
					image.setStartTime(ts);
					if (ts + slot > next) {
						image.setEndTime(next);
					} else {
						image.setEndTime(ts + slot);
					}
					ts = image.getEndTime();
					image.setDelay(archive);
					programmes.add(image);
				} else {
					ndx++;
					ts = epgProgram.endTime;
					epgProgram.setDelay(archive);
					programmes.add(epgProgram);
				}
			}
		}
		return programmes;
	}

	/**
	 * The window is 14,400,000 ms, which is four hours.
	 */
	public static ArrayList<EpgProgram> buildSlots(SourceInfo sourceInfo, long times) {
		return buildSlots(sourceInfo, times, 14400000L);
	}

	/**
	 * Makes slots of one slot length each. They start at alignToSlot(times), moved back by the
	 * window as far as the start mode allows, and go on while a slot starts before times plus four
	 * hours. The window moves only the start, never the end, and a null sourceInfo leaves the
	 * start where it is.
	 */
	public static ArrayList<EpgProgram> buildSlots(SourceInfo sourceInfo, long times, long window) {
		ArrayList<EpgProgram> programmes = new ArrayList<>();
		long slot = AppSettings.getSlotLength(ApplicationBase.getAppContext());
		long start = DateTimeUtils.alignToSlot(times);
		if (sourceInfo != null) {
			boolean archive1 = sourceInfo.getArchiveSeconds() > 0;
			// bycatchup moves back only for a source with its own limit and a positive archive, by
			// the window cut to the archive length. In bybigger and bysmaller, a source without
			// its own limit takes the default length as its window, even when that is longer than
			// the window passed.
			if (AppSettings.getStartMode(ApplicationBase.getAppContext()).equalsIgnoreCase("bycatchup")) {
				if (sourceInfo.usesOwnLimit()) {
					if (window > sourceInfo.getArchiveSeconds() * 1000L) {
						window = sourceInfo.getArchiveSeconds() * 1000L;
					}
					if (archive1) start = start - window;
				}
			} else {
				long i;
				if (AppSettings.getStartMode(ApplicationBase.getAppContext()).equalsIgnoreCase("bybigger")) {
					if (!sourceInfo.usesOwnLimit()) window = AppSettings.getDefaultLength(ApplicationBase.getAppContext());
					else {
						i = Math.max(AppSettings.getDefaultLength(ApplicationBase.getAppContext()), sourceInfo.getArchiveSeconds() * 1000L);
						if (window > i) window = i;
					}
					start = start - window;
				} else if (AppSettings.getStartMode(ApplicationBase.getAppContext()).equalsIgnoreCase("bysmaller")) {
					if (!sourceInfo.usesOwnLimit()) window = AppSettings.getDefaultLength(ApplicationBase.getAppContext());
					else {
						i = (Math.min(AppSettings.getDefaultLength(ApplicationBase.getAppContext()), sourceInfo.getArchiveSeconds() * 1000L));
						if (window > i) window = i;
					}
					start = start - window;
				} else if (AppSettings.getStartMode(ApplicationBase.getAppContext()).equalsIgnoreCase("byperiod")) {
					if (window > AppSettings.getDefaultLength(ApplicationBase.getAppContext()))
						window = AppSettings.getDefaultLength(ApplicationBase.getAppContext());
					if (AppSettings.getDefaultLength(ApplicationBase.getAppContext()) > 0)
						start = start - window;
				}
			}
		}
		// Example: a 30-minute slot, times 10:10, alignToSlot giving 10:00, and byperiod with a
		// one-hour default length. The window drops to one hour, start becomes 9:00 and until is
		// 14:10, so eleven slots run from 9:00 to 14:30.
		long until = times + 14400000L;
		for (long time = start; time < until; ) {
			EpgProgram image = new EpgProgram();
			image.setStartTime(time);
			time += slot;
			image.setEndTime(time);
			programmes.add(image);
		}
		return programmes;
	}

	/**
	 * Moves forward from alignToSlot(times) to the first step whose slot reaches times, then adds
	 * slots toward times plus four hours. It stops once the list holds more than limit, so at most
	 * limit + 1 slots come back; a limit of 0 or below gives one. With limit 2 and a 30-minute
	 * slot, three slots are returned.
	 */
	public static ArrayList<EpgProgram> buildFixedSlots(int limit, long times) {
		ArrayList<EpgProgram> programmes = new ArrayList<>();
		long slot = AppSettings.getSlotLength(ApplicationBase.getAppContext());
		long start = DateTimeUtils.alignToSlot(times);
		long time = start;
		while (time + slot < times) {
			time += slot;
			start = time;
		}
		long until = times + 14400000L;
		for (time = start; time < until; ) {
			EpgProgram image = new EpgProgram();
			image.setStartTime(time);
			time += slot;
			image.setEndTime(time);
			programmes.add(image);
			if (programmes.size() > limit) break;
		}
		return programmes;
	}

	/**
	 * One slot of the set length starting at alignToSlot(times). getProgramAt falls back to it
	 * when it finds neither a programme nor a gap.
	 */
	public static EpgProgram buildSlot(long times) {
		long start = DateTimeUtils.alignToSlot(times);
		long end = start + AppSettings.getSlotLength(ApplicationBase.getAppContext());
		EpgProgram image = new EpgProgram();
		image.setStartTime(start);
		image.setEndTime(end);
		return image;
	}

	public static ArrayList<EpgProgram> queryPrograms(Long sourceId, String channelId, Long times) {
		return queryPrograms(sourceId, channelId, times, 0);
	}

	public static ArrayList<EpgProgram> queryPrograms(Long sourceId, String channelId) {
		return queryPrograms(sourceId, channelId, (long) 0, 0);
	}

	/**
	 * The source and time go only as selection arguments; the provider decides how to filter. It
	 * reads the time as the least end, so the programmes asked for end after times: one that ends
	 * at times is over then. With a positive limit, at most limit programmes are returned.
	 */
	public static ArrayList<EpgProgram> queryPrograms(Long sourceId, String channelId, Long times, int limit) {
		Context context = ApplicationBase.getAppContext();
		ArrayList<EpgProgram> programmes = new ArrayList<>();
		// Neither sourceId nor times may be null: sourceId is turned into a string and times is
		// unboxed before the query runs.
		Cursor cursor = context.getContentResolver().query(EPGContentProvider.epgChannelUri, null, null,
				new String[]{sourceId.toString(), String.valueOf(times + 1)}, null);
		boolean details = AppSettings.isDetailsEnabled(context);
		boolean tagLanguageEnabled = AppSettings.isLanguageTagEnabled(context);
		EpgProgram image = null;
		long start = 0, end = 0, st, ed;
		Long idsource;
		Integer fieldType;
		String language;
		String value;
		int idvisual;
		int numstart = cursor.getColumnIndex("time_start");
		int numend = cursor.getColumnIndex("time_end");
		int numlanguage = cursor.getColumnIndex("language");
		int numfield = cursor.getColumnIndex("field_type");
		int numvalue = cursor.getColumnIndex("value");
		int numepgsource = cursor.getColumnIndex("id_epgsource");
		int numvisual = cursor.getColumnIndex("id_visual");
		cursor.moveToFirst();
		// each row holds one field of a programme; rows with the same time range belong to the same programme
		while (!cursor.isAfterLast()) {
			st = cursor.getLong(numstart);
			ed = cursor.getLong(numend);
			idsource = cursor.getLong(numepgsource);
			idvisual = cursor.getInt(numvisual);
			// A row that starts inside the range last taken, with a different start, belongs to an
			// overlapping programme and is skipped. start and end are not updated for such a row,
			// so every other row of that programme is skipped too.
			if (st != start && st < end) {
				cursor.moveToNext();
				continue;
			}
			// Rows are compared only with the one before, so all rows of a programme must arrive
			// together. A row with the same start and end adds a field to the current programme,
			// and a row differing in both begins a new one. A row differing in only one adds
			// nothing, yet its range becomes the one that later rows are compared with.
			if (st == start && ed == end || st != start && ed != end) {
				fieldType = cursor.getInt(numfield);
				language = cursor.getString(numlanguage);
				value = cursor.getString(numvalue);
				if (st != start || ed != end) {
					if (image != null) programmes.add(image);
					// The limit is checked only when a finished programme is stored. With limit 1,
					// the method returns as soon as the first row of a second programme is read;
					// with limit 0 or below, every row is read.
					if (limit > 0 && programmes.size() >= limit) {
						cursor.close();
						return programmes;
					}
					image = new EpgProgram(0L);
				}
				image.setStartTime(st);
				image.setEndTime(ed);
				String streaming = EpgDatabase.formatChannelPrefix(tagLanguageEnabled, idsource, idvisual);
				// The tag is built before a null language is replaced. A missing language
				// therefore shows as [null] in the prefix and is passed on as the string null.
				if (tagLanguageEnabled) streaming += "[" + language + "] ";
				if (language == null) language = "null";
				image.putField(details, channelId, fieldType, language, value, streaming);
			}
			start = st;
			end = ed;
			cursor.moveToNext();
		}
		cursor.close();
		if (image != null) programmes.add(image);
		System.gc();
		return programmes;
	}

	public static EpgProgram getCurrentProgram(SourceInfo source, String channelId) {
		return getProgramAt(source, channelId, ApplicationBase.getCurrentTime());
	}

	/**
	 * Returns the queried programme if it contains times, or a gap programme ending where the next
	 * programme starts if that start is later. In every other case, including a null source or no
	 * programmes, it returns one plain slot from buildSlot. Only the gap programme has
	 * loadSettings called here.
	 */
	public static EpgProgram getProgramAt(SourceInfo source, String channelId, long times) {
		if (source != null) {
			ArrayList<EpgProgram> programmes = queryPrograms(source.getChannelId(), channelId, times, 1);
			if (programmes != null && programmes.size() > 0) {
				if (programmes.get(0).containsTime(times)) {
					return programmes.get(0);
				} else if (programmes.get(0).startTime > times) {
					long clocktime = programmes.get(0).startTime;
					// This second query reaches back one slot length before times, so it can find
					// a programme that ended shortly before times and let the gap begin where that
					// programme ended.
					ArrayList<EpgProgram> last = queryPrograms(source.getChannelId(), channelId,
							times - AppSettings.getSlotLength(ApplicationBase.getAppContext()), 1);
					EpgProgram result = new EpgProgram();
					result.setEndTime(clocktime);
					// Example: a 30-minute slot, times 10:10, a previous programme ending at 9:50
					// and the next one starting at 10:45. The gap begins at 9:50, and if
					// alignToSlot(10:45) gives 10:30, it ends at 10:30 instead of 10:45. With no
					// such earlier programme, the gap begins at alignToSlot(times).
					if (last != null && last.size() > 0 && last.get(0).endTime < times) {
						result.setStartTime(last.get(0).endTime);
						if (result.getStartTime() < DateTimeUtils.alignToSlot(clocktime))
							result.setEndTime(DateTimeUtils.alignToSlot(clocktime));
						result.loadSettings(ApplicationBase.getAppContext());
						return result;
					} else {
						result.setStartTime(DateTimeUtils.alignToSlot(times));
						if (result.getStartTime() < DateTimeUtils.alignToSlot(clocktime))
							result.setEndTime(DateTimeUtils.alignToSlot(clocktime));
					}
					result.loadSettings(ApplicationBase.getAppContext());
					return result;
				}
			}
		}
		return buildSlot(times);
	}

	// The names below are those the screens call; each hands on to the method above that builds
	// the result. channelId is the EPG language code that the programmes are filled with.

	public static EpgProgram create(SourceInfo source, String channelId) {
		return getCurrentProgram(source, channelId);
	}

	public static EpgProgram find(SourceInfo source, String channelId) {
		return getCurrentProgram(source, channelId);
	}

	public static EpgProgram findCurrent(SourceInfo source, String channelId) {
		return getCurrentProgram(source, channelId);
	}

	public static EpgProgram findProgram(SourceInfo source, String channelId) {
		return getCurrentProgram(source, channelId);
	}

	public static EpgProgram getCurrentProgramme(SourceInfo source, String channelId) {
		return getCurrentProgram(source, channelId);
	}

	public static ArrayList<EpgProgram> getProgrammes(SourceInfo sourceInfo, long times) {
		// The programmes are filled in the effective local EPG language from AppSettings, and the
		// range follows the start and end modes of buildProgrammesFrom.
		return buildProgrammes(times, sourceInfo, AppSettings.getEffectiveLocalEpgLang(ApplicationBase.getAppContext()));
	}

	/**
	 * At most one programme of the channel, enough to tell whether it has a guide at all.
	 */
	public static ArrayList<EpgProgram> getProgrammes(Long channelId, SidebarMode mode) {
		return queryPrograms(channelId, "", 0L, 1);
	}

	public static ArrayList<EpgProgram> getPrograms(int limit, Long times) {
		return buildFixedSlots(limit, times);
	}

	public static ArrayList<EpgProgram> getPrograms(Long times, SourceInfo sourceInfo, String channelId, int limit) {
		return buildProgrammes(times, sourceInfo, channelId, limit);
	}

	/**
	 * The programmes with their settings loaded, as the localized getters need them.
	 */
	public static ArrayList<EpgProgram> getPrograms(Long sourceId, String channelId, long times, int limit) {
		ArrayList<EpgProgram> programmes = queryPrograms(sourceId, channelId, times, limit);
		for (EpgProgram programme : programmes) {
			programme.loadSettings(ApplicationBase.getAppContext());
		}
		return programmes;
	}

	public static ArrayList<EpgProgram> load(Long times, SourceInfo sourceInfo, String channelId, int limit) {
		return buildProgrammes(times, sourceInfo, channelId, limit);
	}

	public static void load(SourceInfo sourceInfo, ProgrammeCallback callback) {
		fetchProgrammes(sourceInfo, callback);
	}

	public static void load(SourceInfo sourceInfo, String channelId, ProgrammeCallback callback) {
		fetchProgrammes(sourceInfo, channelId, callback);
	}

	public interface ProgrammeCallback {
		void onProgrammes(Long times, ArrayList<EpgProgram> programmes);
	}

}
