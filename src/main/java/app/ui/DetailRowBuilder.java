/*
 * Turns an EpgProgram into Leanback rows for a detail screen. Each builder collects ContentItem2
 * objects (tags, links, screenshots, people, reviews, trailers, titles) and passes them to
 * buildRow or buildCustomRow, which wrap them in an ArrayObjectAdapter driven by the caller's
 * ContentPresenterSelector under a HeaderItem title formatted by CapsText. buildAllRows gathers
 * the tag, link and screenshot rows and skips any builder that returns null, and buildExtraRows
 * turns its null result into an empty list. buildDetailRows separately assembles the people rows
 * from the program, and adds fixed rows when both FeatureFlags.isMockEnabled() and
 * isExtendedEnabled() are true. The class has no fields, so no state is shared between calls.
 */
package app.ui;

import android.content.Context;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;

import java.util.ArrayList;
import java.util.List;

import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * Has only static builders; callers never need an instance.
 */
public class DetailRowBuilder {
    /**
     * Returns a CustomListRow2 of tag chips, or null when buildTagItems finds nothing beyond its
     * leading "all tags" entry; context and program may be null here because buildTagItems checks
     * both.
     */
    public static CustomListRow2 buildTagsRow(Context context, EpgProgram program, ContentPresenterSelector presenterSelector) {
        List<ContentItem2> items = buildTagItems(context, program);
        // The first item is always the "all tags" entry, so more than one item means at least one
        // real genre, category or tag exists. Example: genres ["Drama"] gives [all, Drama], size
        // 2, and a row is built. buildTagItems already returns an empty list below that size, so
        // this is a second guard.
        if (items.size() > 1) {
            return buildCustomRow(CapsText.formatTitle(context, context.getString(R.string.tags)), items, presenterSelector);
        }
        return null;
    }

    /**
     * Builds a plain ListRow with one ScreenshotItem per image address, in the program's order;
     * program itself is dereferenced, so it must not be null.
     */
    public static ListRow buildScreenshotsRow(Context context, EpgProgram program, ContentPresenterSelector presenterSelector) {
        // A null or empty screenshot list yields null instead of an empty row, so callers can skip
        // the row entirely.
        if (program.getScreenshots() != null && !program.getScreenshots().isEmpty()) {
            List<ContentItem2> items = new ArrayList<>();
            for (String imageurl : program.getScreenshots()) {
                // The address goes in as the third constructor argument; the first two are passed
                // as literals.
                items.add(new ScreenshotItem("", "", imageurl));
            }
            return buildRow(CapsText.formatTitle(context, context.getString(R.string.screenshots)), items, presenterSelector);
        }
        return null;
    }

    /**
     * Builds a new list on each call, so callers may change it freely; it holds six ReviewItem
     * entries, each with an author name, a text and a number.
     */
    public static ArrayList<ReviewItem> sampleReviews() {
        ArrayList<ReviewItem> reviews = new ArrayList<>();
        reviews.add(new ReviewItem("kinoman_01", "Скандинавская Санта-Барбара. Расскажу почему сериал Викинги оставил о себе двойственное впечатление-восторгов не вызвал,но и тапками закидывать не спешу..Любителям скандинавского типажа брутальных мужчин и женщин-амазонок--вэлком!!(скрины) Исторические сериалы-моя слабость! Средневековье так и манит своими тайнами,героями того времени,своей опасностью,своим миром.Они не такие как мы..Мир у них кровав,жесток,но справедлив.))) У меня уже есть подборка отзывов на неплохие исторические сериалы ,которые,не смотря на то что пересмотрены до ...", 2));
        reviews.add(new ReviewItem("kinoman_02", "Великолепный сериал!! Это не урок истории по древнему миру, это ФИЛЬМ! Фильм, который буквально заставил окунуться во тьму древних времен. Главное — не 100% схожесть костюмов, причесок, а атмосфера, которую передает фильм и ты буквально окунаешься в те времена, события, в ту мрачную эпоху, туда, где жизнь человеческая ничего не стоила и порой по времени равнялась жизни мотылька.", 5));
        reviews.add(new ReviewItem("kinoman_03", "Лучший сериал о Скандинавии с высоченным рейтингом....Да ладно, с чего вдруг ???", 1));
        reviews.add(new ReviewItem("kinoman_04", "Суровые викинги покоряют планету, а Один им в этом помогает!", 5));
        reviews.add(new ReviewItem("kinoman_05", "Не буду писать ни про историческую правду, ни про игру актеров. Впрочем. какое такое мастерство можно рассмотреть, если по сути главная героиня фильма -льющаяся рекой кровь. Всё замешано на крови — власть, любовь. честь, благосостояние, сама жизнь. От этого обилия кровавых сцен начинает тошнить довольно скоро", 4));
        reviews.add(new ReviewItem("kinoman_06", "Согласен с предыдущим рецензентом. снято красиво, актеры неплохие, но какая же муть в сценарии. Треш, угар и псевдоисторичность. Одно строительство дракара новой конструкции в глуши чего стоит. при этом дракар тогда баснословно дорог и трудоемок. 1 человек строил его наверное лет 10", 4));
        return reviews;
    }

    /**
     * Assembles rows in a fixed order: trailers, reviews, actors, creators, recommendations. The
     * trailer, review and recommendation rows depend only on both feature flags being on. The
     * actor and creator rows come from the program, and fall back to fixed entries under the same
     * flags. Rows with no items are never added.
     */
    public static ArrayList<ListRow> buildDetailRows(Context context, EpgProgram program, ContentPresenterSelector presenterSelector) {
        ArrayList<ListRow> rows = new ArrayList<>();

        //region Trailers
        //region mock
        if (FeatureFlags.isMockEnabled() && FeatureFlags.isExtendedEnabled()) {
            // Trailers, reviews and recommendations go through buildRow and become plain ListRows,
            // while the people rows use buildCustomRow, so the two kinds may render differently.
            ArrayList<ContentItem2> trailers = new ArrayList<>();
            trailers.add(new TrailerItem("Трейлер 1",
                    "https://image.tmdb.org/t/p/w533_and_h300_bestv2/A30ZqEoDbchvE7mCZcSp6TEwB1Q.jpg"));
            trailers.add(new TrailerItem("Трейлер 2",
                    "https://v1.popcornnews.ru/upload/_500_600_80_RO5uZ2.jpg"));

            // The title is passed as a literal string rather than a string resource, then
            // formatted by CapsText the same way as the resource-based titles.
            ListRow trailersRow = buildRow(CapsText.formatTitle(context, "Трейлеры"), trailers, presenterSelector);
            rows.add(trailersRow);
        }

        //endregion
        //endregion

        //region Reviews
        //region mock
        if (FeatureFlags.isMockEnabled() && FeatureFlags.isExtendedEnabled()) {
            // Built the same way as sampleReviews but typed as ContentItem2 so the list can go
            // straight into buildRow.
            ArrayList<ContentItem2> reviews = new ArrayList<ContentItem2>();
            reviews.add(new ReviewItem("kinoman_01", "Скандинавская Санта-Барбара. Расскажу почему сериал Викинги оставил о себе двойственное впечатление-восторгов не вызвал,но и тапками закидывать не спешу..Любителям скандинавского типажа брутальных мужчин и женщин-амазонок--вэлком!!(скрины) Исторические сериалы-моя слабость! Средневековье так и манит своими тайнами,героями того времени,своей опасностью,своим миром.Они не такие как мы..Мир у них кровав,жесток,но справедлив.))) У меня уже есть подборка отзывов на неплохие исторические сериалы ,которые,не смотря на то что пересмотрены до ...", 2));
            reviews.add(new ReviewItem("kinoman_02", "Великолепный сериал!! Это не урок истории по древнему миру, это ФИЛЬМ! Фильм, который буквально заставил окунуться во тьму древних времен. Главное — не 100% схожесть костюмов, причесок, а атмосфера, которую передает фильм и ты буквально окунаешься в те времена, события, в ту мрачную эпоху, туда, где жизнь человеческая ничего не стоила и порой по времени равнялась жизни мотылька.", 5));
            reviews.add(new ReviewItem("kinoman_03", "Лучший сериал о Скандинавии с высоченным рейтингом....Да ладно, с чего вдруг ???", 1));
            reviews.add(new ReviewItem("kinoman_04", "Суровые викинги покоряют планету, а Один им в этом помогает!", 5));
            reviews.add(new ReviewItem("kinoman_05", "Не буду писать ни про историческую правду, ни про игру актеров. Впрочем. какое такое мастерство можно рассмотреть, если по сути главная героиня фильма -льющаяся рекой кровь. Всё замешано на крови — власть, любовь. честь, благосостояние, сама жизнь. От этого обилия кровавых сцен начинает тошнить довольно скоро", 4));
            reviews.add(new ReviewItem("kinoman_06", "Согласен с предыдущим рецензентом. снято красиво, актеры неплохие, но какая же муть в сценарии. Треш, угар и псевдоисторичность. Одно строительство дракара новой конструкции в глуши чего стоит. при этом дракар тогда баснословно дорог и трудоемок. 1 человек строил его наверное лет 10", 4));

            // Placed after the trailer row and before the people rows, since rows are shown in
            // insertion order.
            ListRow reviewsRow = buildRow(CapsText.formatTitle(context, "Отзывы"), reviews, presenterSelector);
            rows.add(reviewsRow);
        }

        //endregion
        //endregion

        //region Actors
        ArrayList<ContentItem2> actors = new ArrayList<>();
        // A null program leaves the list empty, which lets the flag check below supply fixed
        // entries or skip the actor row.
        if (program != null) {
            // The persons list is iterated directly, so for a non-null program getPersons() must
            // return a list, even an empty one.
            for (Person person : program.getPersons()) {
                // Every person from getPersons() gets the same role label, taken from the
                // R.string.actor resource rather than from the person.
                actors.add(new PersonInfo(person.name, context.getString(R.string.actor), person.description, person.imageUrl));
            }
        }

        // Fixed entries are added only when the program supplied no actors, so real data always
        // takes precedence over them.
        if (FeatureFlags.isMockEnabled() && actors.isEmpty() && FeatureFlags.isExtendedEnabled()) {
            //region mock
            actors.add(new PersonInfo("Alex Høgh Andersen", "Актер", "Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере.", "https://image.tmdb.org/t/p/w138_and_h175_face/wqtvSvC80cSbFCExptqC2s1DZO5.jpg"));
            actors.add(new PersonInfo("Katheryn Winnick", "Актер", "Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере.", "https://image.tmdb.org/t/p/w138_and_h175_face/k5bAyHknFqwRoFGc1Pmh7JAffWj.jpg"));
            actors.add(new PersonInfo("Alexander Ludwig", "Актер", "Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере.", "https://image.tmdb.org/t/p/w138_and_h175_face/oqhDHWdyD5ZSkZnulVQc9e24KE4.jpg"));
            actors.add(new PersonInfo("Jordan Patrick Smith", "Актер", "Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере.", "https://image.tmdb.org/t/p/w138_and_h175_face/hojSqFG4889Mi81FaarYF47cTDY.jpg"));
            actors.add(new PersonInfo("Josefin Asplund", "Актер", "Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере.", "https://image.tmdb.org/t/p/w138_and_h175_face/2Tj6Vh61rZYXiMYUVatnuNJ7ekG.jpg"));
            //endregion
        }

        // An empty actor list adds no row, rather than a header with no items.
        if (!actors.isEmpty()) {
            CustomListRow2 actorsRow = buildCustomRow(CapsText.formatTitle(context, context.getString(R.string.actors)), actors, presenterSelector);
            rows.add(actorsRow);
        }
        //endregion

        //region Creators
        ArrayList<ContentItem2> creators = new ArrayList<>();
        // Mirrors the actor section: a null program skips the loop, and a non-null program must
        // return a list from getCreators().
        if (program != null) {
            for (Person person : program.getCreators()) {
                // Unlike actors, each creator keeps its own role, passed through
                // StringUtils.capitalize so the label starts with a capital letter.
                creators.add(new PersonInfo(person.name, StringUtils.capitalize(person.role), person.description, person.imageUrl));
            }
        }

        //region mock
        if (FeatureFlags.isMockEnabled() && creators.isEmpty() && FeatureFlags.isExtendedEnabled())
        {
            creators.add(new PersonInfo("Michael Hirst", "Продюсер", "Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере.", "https://image.tmdb.org/t/p/w220_and_h330_bestv2/pV1GW5TiYgkjaXF4ZdRZHXwmh5W.jpg"));
        }
        //endregion

        if (!creators.isEmpty()) {
            CustomListRow2 creatorsRow = buildCustomRow(CapsText.formatTitle(context, context.getString(R.string.creators)), creators, presenterSelector);
            rows.add(creatorsRow);
        }
        //endregion

        //region Recommends
        //region mock
        if (FeatureFlags.isMockEnabled() && FeatureFlags.isExtendedEnabled())
        {
            // Each MovieItem takes a title, a year string and an image address, in that order.
            ArrayList<ContentItem2> movies = new ArrayList<>();
            movies.add(new MovieItem("Spartacus", "2010",  "https://image.tmdb.org/t/p/w130_and_h195_bestv2/zMkDaYWYGB5KAvgipshQMtxy7vF.jpg"));
            movies.add(new MovieItem("Sons of Anarchy", "2008",  "https://image.tmdb.org/t/p/w130_and_h195_bestv2/t0Nc2OaIwc6SDdfwG0kM4Jvaj5Q.jpg"));
            movies.add(new MovieItem("Homeland", "2018",  "https://image.tmdb.org/t/p/w130_and_h195_bestv2/8MJTGlizuWygPKE8Zh38mZSI2Fa.jpg"));
            movies.add(new MovieItem("Black Sails", "2017",  "https://image.tmdb.org/t/p/w130_and_h195_bestv2/subOEoL9l6q03Qc4KktIvHpW632.jpg"));
            movies.add(new MovieItem("Lost", "2004",  "https://image.tmdb.org/t/p/w130_and_h195_bestv2/xUb57GiEwg6pJpU4F3e01PKRVlc.jpg"));

            // This is the last row, so recommendations always appear below the people rows.
            ListRow recommendsRow = buildRow(CapsText.formatTitle(context, "Рекомендации"), movies, presenterSelector);
            rows.add(recommendsRow);
        }
        //endregion
        //endregion

        return rows;
    }

    /**
     * Builds one LinkItem per program address, named after the site and paired with a logo image
     * address. Every entry of getUrls() must contain "//", because the part after it is read by
     * index 1.
     */
    public static CustomListRow2 buildLinksRow(Context context, EpgProgram program, ContentPresenterSelector presenterSelector) {
        List<ContentItem2> items = new ArrayList<>();
        for (String url : program.getUrls()) {
            // site name: first label of the host without "www."
            String host = url.split("//")[1].replace("www.", "");
            if (host.contains(".")) {
                host = host.split("\\.")[0];
            }

            // full host part of the url, used for the logo lookup
            String logoUrl = url.split("//")[1] + "//";
            if (logoUrl.contains("/")) {
                logoUrl = logoUrl.split("/")[0];
            }
            // The displayed name is the capitalized site label, for example "Example"; the
            // original url is kept as the link target, and the logo address asks for a size of
            // 100.
            items.add(new LinkItem(StringUtils.capitalize(host), url, "http://logo.clearbit.com/" + logoUrl + "?size=100"));
        }
        // Returns null when the program has no addresses, matching the other optional row
        // builders.
        if (items.size() > 0) {
            return buildCustomRow(CapsText.formatTitle(context, context.getString(R.string.urls)), items, presenterSelector);
        }

        return null;
    }

    /**
     * Wraps items in an ArrayObjectAdapter whose presenter is chosen per item by
     * presenterSelector, and titles the row with a HeaderItem.
     */
    public static ListRow buildRow(String title, List<ContentItem2> items, ContentPresenterSelector presenterSelector) {
        ArrayObjectAdapter arrayObjectAdapter = new ArrayObjectAdapter(presenterSelector);

        // A null list gives a row with a header and an empty adapter rather than an exception.
        if (items != null) {
            for (ContentItem2 item : items) {
                arrayObjectAdapter.add(item);
            }
        }

        // Items keep their list order inside the adapter, which is the order they scroll in the
        // row.
        return new ListRow(new HeaderItem(title), arrayObjectAdapter);
    }

    /**
     * Collects the optional tag, link and screenshot rows in that order. The program must be
     * non-null, since the link and screenshot builders dereference it even though the tag builder
     * tolerates null.
     */
    public static ArrayList<ListRow> buildAllRows(Context context, EpgProgram program, ContentPresenterSelector presenterSelector) {
        ArrayList<ListRow> rows = new ArrayList<>();

        // Each builder returns null when it has nothing to show, so every result is checked before
        // it is added.
        CustomListRow2 tagRow = DetailRowBuilder.buildTagsRow(context, program, presenterSelector);
        if (tagRow != null) {
            rows.add(tagRow);
        }

        // Links come second, between tags and screenshots.
        CustomListRow2 linkRow = DetailRowBuilder.buildLinksRow(context, program, presenterSelector);
        if (linkRow != null) {
            rows.add(linkRow);
        }

        // The screenshot builder returns a plain ListRow, while the first two return
        // CustomListRow2; both fit in the ListRow list.
        ListRow screenshotsRow = DetailRowBuilder.buildScreenshotsRow(context, program, presenterSelector);
        if (screenshotsRow != null) {
            rows.add(screenshotsRow);
        }

        // Returns null instead of an empty list when none of the three rows exist; buildExtraRows
        // converts that case for callers that need a list.
        return rows.size() > 0 ? rows : null;
    }

    /**
     * Produces the chips for the tag row: a leading "all tags" item, then genres, categories and
     * tags in that order, or an empty list when there is nothing beyond the leading item.
     * Duplicates across or within the three lists are kept.
     */
    public static ArrayList<ContentItem2> buildTagItems(Context context, EpgProgram program)
    {
        ArrayList<ContentItem2> items = new ArrayList<>();
        // One non-null list among categories, tags and genres is enough to start; each list is
        // checked again below, because any of them may still be null or empty.
        if (context != null && program != null && (program.getCategories() != null || program.getTags() != null || program.getGenres() != null)) {
            // Always first, so a list with only this item means no real entries were found.
            items.add(new TagItem(context.getString(R.string.tags_all), R.drawable.ic_tag));

            if (program.getGenres() != null && !program.getGenres().isEmpty()) {
                for (String tag : program.getGenres()) {
                    // Genres keep their text untrimmed and get the category icon, with kind
                    // CATEGORY.
                    items.add(new TagItem(tag, R.drawable.ic_category, TagItem.Kind.CATEGORY));
                }
            }

            if (program.getCategories() != null && !program.getCategories().isEmpty()) {
                for (String tag : program.getCategories()) {
                    // Categories are trimmed, get a null icon and kind GENRE.
                    items.add(new TagItem(tag.trim(), null, TagItem.Kind.GENRE));
                }
            }

            if (program.getTags() != null && !program.getTags().isEmpty()) {
                for (String tag : program.getTags()) {
                    // Plain tags are trimmed and use the single-argument constructor.
                    items.add(new TagItem(tag.trim()));
                }
            }
            // Example: all three lists present but empty leave only the leading item, size 1, so
            // the fallback below returns an empty list instead.
            if (items.size() > 1) {
                return items;
            }
        }

        // A new empty list, never null, so callers can check size without a null test.
        return new ArrayList<>();
    }

    /**
     * Same as buildRow except that it returns a CustomListRow2; tag, link, actor and creator rows
     * use this form.
     */
    public static CustomListRow2 buildCustomRow(String title, List<ContentItem2> items, ContentPresenterSelector presenterSelector)
    {
        ArrayObjectAdapter arrayObjectAdapter = new ArrayObjectAdapter(presenterSelector);

        if (items != null) {
            for (ContentItem2 item : items) {
                arrayObjectAdapter.add(item);
            }
        }

        // The HeaderItem is built from the formatted title alone, so the header has no explicit
        // id.
        return new CustomListRow2(new HeaderItem(title), arrayObjectAdapter);
    }

    /**
     * Delegates to sampleReviews, so each call returns a new list of the same six entries.
     */
    public static ArrayList<ReviewItem> create() {
        return sampleReviews();
    }

    /**
     * Same result as create(); both return independent lists from sampleReviews.
     */
    public static ArrayList<ReviewItem> getReviews() {
        return sampleReviews();
    }

    /**
     * The rows of buildAllRows, or none; never null.
     */
    public static ArrayList<ListRow> buildExtraRows(Context context, EpgProgram program, ContentPresenterSelector presenterSelector) {
        // buildAllRows returns null when the tag, link and screenshot builders all have nothing to
        // show.
        ArrayList<ListRow> rows = buildAllRows(context, program, presenterSelector);
        // The empty fallback is a fresh list, so callers may add rows to it.
        return rows != null ? rows : new ArrayList<>();
    }
}
