package app.ui;

import android.content.Context;
import androidx.appcompat.content.res.AppCompatResources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * Кастомное представление карточки канала. Карточка представляет собой текстовое представление
 * с графическим отображением иконки канала. Само представление находится в файле card_category.xml.
 */
public class ChannelCard extends MarqueeCardView {

    /**
     * Текстовое поле для отображения заголовка или подложки.
     */
    public TextView title;
    /**
     * Графическое поле для отображения иконки.
     */
    public ImageView icon;
    /**
     * View container с информацией о канале.
     */
    public View infoContainer;
    /**
     * Контроллер бегущей строки.
     */
    public MarqueeController marquee;

    /**
     * Цвет по умолчанию.
     */
    public int defaultColor;
    /**
     * Цвет выделенного фокуса.
     */
    public int selectedColor;

    /**
     * Слушатель фокуса.
     */
    public View.OnFocusChangeListener focusListener
            = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The highlight colour and the marquee follow focus, so scrolling text runs only on
            // the focused card.
            infoContainer.setBackgroundColor(hasFocus ? selectedColor : defaultColor);
            if (hasFocus)
                marquee.start();
            else
                marquee.stop();
        }
    };

    /**
     * Конструктор.
     *
     * @param context контекст приложения.
     */
    public ChannelCard(Context context) {
        super(context);

        // Both colours are resolved before initViews, because initViews applies defaultColor to
        // the container.
        defaultColor = ThemeHelper.resolveColor(context,
                R.attr.colorCardChannelShortDetailsBackground,
                R.color.base_brand_additional);
        selectedColor = ThemeHelper.resolveColor(context,
                R.attr.colorCardChannelShortDetailsSelectedBackground,
                R.color.base_brand_selected);

        // The card must be focusable for focus changes to reach focusListener.
        setFocusable(true);
        initViews();
    }

    /**
     * Метод привязывания данных к карточке. Установка иконки и названия по полученной модели данные.
     *
     * @param data данные поля.
     */
    public void bind(NamedValue data) {
        title.setText(data.getLabel());
        // A resource id of 0 means no icon. The previous drawable is cleared.
        if (data.getValue() != 0) {
            icon.setImageDrawable(
                    AppCompatResources.getDrawable(getContext(), data.getValue()));
        } else {
            icon.setImageDrawable(null);
        }
    }

    /**
     * Подготовка вида карточки, инициализация таких полей, как контейнер, иконка и заголовок. Также
     * устанавливаются соответствующие свойства для каждого из видов и проихсодит инициализация контроллера
     * для бегущей строки.
     */
    public void initViews() {
        setCardType(2);
        setInfoVisibility(0);
        // The listener uses infoContainer and marquee, which are assigned below. Both must be set
        // before the card can take focus.
        setOnFocusChangeListener(focusListener);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.card_category, this);
        icon = (ImageView) findViewById(R.id.icon);
        infoContainer = findViewById(R.id.info_container);
        infoContainer.setBackgroundColor(defaultColor);
        title = findViewById(R.id.title);
        ViewUtils.styleTitle(title);
        // The icon is drawn at half opacity.
        icon.setAlpha(0.5f);
        marquee = new MarqueeController(title);
        // The title and its parent view are handed to the base card.
        setTitleViews(this.title, (View)this.title.getParent());
    }
}
