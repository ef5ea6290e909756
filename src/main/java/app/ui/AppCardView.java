/*
 * A focusable leanback card for one installed app. bind shows the app's banner as the whole card
 * when PackageUtils finds one. Otherwise it shows a tile coloured from the package name, with the
 * app's label and icon. init runs from the constructor and must come first: it inflates card_app
 * into the card and keeps the root, title and icon views that every later bind writes to, so a
 * reused card is simply bound again.
 */
package app.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import androidx.leanback.widget.BaseCardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import team.halvatv.android.stb.atvcenter.daily.R;

public class AppCardView extends BaseCardView {

    public TextView        title;
    public ImageView       icon;
    public LinearLayout    root;

    /**
     * These are resource ids, not colour values. They are resolved in getColorForPackage.
     */
    public static int[] colors = new int[]{
            R.color.app_1,
            R.color.app_2,
            R.color.app_3,
            R.color.app_4,
            R.color.app_5,
            R.color.app_6,
            R.color.app_7,
            R.color.app_8
    };

    public AppCardView(Context context) {
        super(context);
        init();
        setFocusable(true);
    }

    /**
     * The main-only card type gives the card a single region. Inflating with this view as parent
     * puts the layout inside the card, which is why the lookups below find its views. The font is
     * applied once here, not on each bind.
     */
    public void init() {
        setCardType(BaseCardView.CARD_TYPE_MAIN_ONLY);
        LayoutInflater.from(getContext()).inflate(R.layout.card_app, this);

        root  = findViewById(R.id.root);
        title = findViewById(androidx.work.R.id.title);
        icon  = findViewById(androidx.work.R.id.icon);

        FontApplier.applyFont(title);
    }

    /**
     * Both branches set the background and the visibility of title and icon, so a card reused for
     * another app never keeps the previous app's banner or hidden views.
     */
    public void bind(AppInfoItem appInfoItem) {
        Context context = getContext();
        PackageInfo packageInfo = appInfoItem.getPackageInfo();

        Drawable banner = PackageUtils.getAppBanner(context, packageInfo);

        // A banner replaces the title and icon entirely.
        if(banner != null) {
            root.setBackground(banner);
            title.setVisibility(View.GONE);
            icon.setVisibility(View.GONE);
        } else {
            String t = PackageUtils.getAppLabel(context, packageInfo);
            Drawable i = PackageUtils.getAppIcon(context, packageInfo);

            // Clears a banner left by an earlier bind before the colour is applied.
            root.setBackground(null);
            root.setBackgroundColor(getColorForPackage(packageInfo.packageName));

            title.setText(t);
            icon.setImageDrawable(i);

            title.setVisibility(View.VISIBLE);
            icon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The hash is of the package name, so a null name throws NullPointerException.
     */
    public int getColorForPackage(String string) {
        // The modulus is colors.length - 1 = 7, so idx is 0..6. Math.abs folds negative
        // remainders, for example a hash of -10 gives -3 and then 3. The same package always gets
        // the same colour.
        int idx = Math.abs(string.hashCode() % (colors.length - 1));
        return getContext().getResources().getColor(colors[idx]);
    }
}
