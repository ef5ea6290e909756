/*
 * Keeps a fixed table of award names, each with aliases and an icon, looks an award up by name,
 * and builds a small view showing its icon next to a number. find scans the table in order,
 * comparing each name and then its aliases without regard to case, and fromKey only forwards to
 * it. Every entry in the table has an empty alias list, and all but one use the default icon.
 */
package app.ui;

import android.content.Context;
import androidx.appcompat.content.res.AppCompatResources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import team.halvatv.android.stb.atvcenter.daily.R;

public class Award {

    public static Award[] awards = new Award[]{
            new Award("MTV Movie Awards", new String[]{}, R.drawable.ic_award_default),
            new Award("MTV Russia Movie Awards", new String[]{}, R.drawable.ic_award_default),
            new Award("Британская академия", new String[]{}, R.drawable.ic_award_default),
            new Award("Оскар", new String[]{}, R.drawable.ic_award_oscar),
            new Award("Эмми", new String[]{}, R.drawable.ic_award_default),
            new Award("Берлинский кинофестиваль", new String[]{}, R.drawable.ic_award_default),
            new Award("Ника", new String[]{}, R.drawable.ic_award_default),
            new Award("Кинотавр", new String[]{}, R.drawable.ic_award_default),
            new Award("Золотой глобус", new String[]{}, R.drawable.ic_award_default),
            new Award("Премия Гильдии актеров", new String[]{}, R.drawable.ic_award_default),
            new Award("Жорж", new String[]{}, R.drawable.ic_award_default),
            new Award("Золотой орёл", new String[]{}, R.drawable.ic_award_default),
            new Award("Сатурн", new String[]{}, R.drawable.ic_award_default),
            new Award("Сезар", new String[]{}, R.drawable.ic_award_default),
    };

    public String name;
    public String[] aliases;
    public int iconRes;

    public Award(String name, String[] aliases, int iconRes) {
        this.name = name;
        this.aliases = aliases;
        this.iconRes = iconRes;
    }

    /**
     * Returns the first match in table order; an unknown or null name gives null, since
     * equalsIgnoreCase(null) is false.
     */
    public static Award find(String name) {
        for (Award award : awards) {
            if (award.name.equalsIgnoreCase(name))
                return award;
            for (String alias : award.aliases)
                if (alias.equalsIgnoreCase(name))
                    return award;
        }
        return null;
    }

    public static Award fromKey(String key) {
        return find(key);
    }

    /**
     * Inflated without a parent, so the root's layout_ attributes take effect only once the caller
     * adds it to a container; number is shown exactly as given.
     */
    public View createView(Context context, String number) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.part_award, null);
        ((ImageView) itemView.findViewById(androidx.work.R.id.icon)).setImageDrawable(AppCompatResources.getDrawable(context, iconRes));
        ((TextView) itemView.findViewById(R.id.award_number)).setText(number);
        return itemView;
    }
}
