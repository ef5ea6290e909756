package app.ui;

import android.os.Bundle;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.content.res.AppCompatResources;

import java.util.ArrayList;
import java.util.List;

import team.anterra.player.ActivityMain;
import team.anterra.player.ApplicationBase;
import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * Guided-step list for choosing the player engine of one channel, or falling back to the default
 * engine.
 */
public class DecoderSwitchFragment extends ChannelGuidanceFragment {
    public SourceInfo channel;
    public PlayerType[] engines;
    /**
     * Index 0 means the default item, and i + 1 means engines[i].
     */
    public int selectedIndex = 0;      /* № выбранного пункта меню. */


    /**
     * Создание фрагмента с параметрами из переданного канала
     *
     * @param channel - виртуальный телеканал
     *
     * @return - фрагмент выбора декодера
     */
    public static DecoderSwitchFragment newInstance(SourceInfo channel) {
        DecoderSwitchFragment fragment = new DecoderSwitchFragment();

        Bundle args = new Bundle();
        args.putSerializable("channel", channel);
        fragment.setArguments(args);

        return fragment;
    }


    /**
     * Создать список кнопок выбора декодера
     *
     * @param actions - список пунктов
     * @param savedInstanceState - сохраненное состояние
     */
    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.addAll(buildActions());
    }

    /**
     * Создание заголовка с основной информацией
     *
     * @param savedInstanceState - сохраненные параметры
     *
     * @return - наш заголовок и главная иконка
     */
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(
                getResources().getString(R.string.setting_decoder_switch_title),
                getResources().getString(R.string.setting_decoder_switch_title_description),
                "",
                AppCompatResources.getDrawable(getActivity(), R.drawable.background_default_channel));
    }


    /**
     * Нажатие на элемент списка
     *
     * @param action - элемент, который нажали
     */
    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        FragmentActivity activity = getActivity();
        // Id -1 is reserved for the default item. All other ids are engine ordinals, mapped back
        // by byOrdinal.
        if (action.getId() == -1L) {
            //Это источник по умолчанию
            AppSettings.clearPlayerEngine(activity, channel);
        }
        else {
            PlayerType value = PlayerType.byOrdinal((int) action.getId());
            AppSettings.setPlayerEngine(activity, channel, value);
        }

        //закрываем фрагмент, и выходим из настроек
        getActivity().setResult(1006);
        getActivity().finish();

        // Called after finish() through the activity reference taken before it.
        ActivityMain.resetPlayerBroadcast(activity);
    }


    /**
     * Старт фрагмента бокового меню
     */
    @Override
    public void onStart() {
        super.onStart();
        // The selected decoder's row: selectedIndex counts the default row as 0, and the two
        // leading rows come before it.
        setSelectedActionPosition(selectedIndex + 2);
        setDescription(R.string.setting_decoder_switch_content_description);
    }


    /**
     * Создание пунктов меню выбора декодра
     *
     * @return - список пунктов меню
     */
    public final List<GuidedAction> buildActions() {
        FragmentActivity context = getActivity();
        // The channel is read here, so it stays null until actions are built. The click handler
        // depends on it.
        channel = (SourceInfo) getArguments().getSerializable("channel");

        List<GuidedAction> guidedActions = new ArrayList<>();
        guidedActions.add(ApplicationBase.buildBlankAction(context));
        guidedActions.add(ApplicationBase.buildDefaultAction(context));

        //составляем список активных медиаплееров
        engines = PlayerType.getActiveListMediaPlayerId(new PlayerType.EngineFilter() {
            @Override
            public boolean accept(PlayerType engine) {
                return FeatureFlags.isEngineAvailable(engine);
            }
        });
        selectedIndex = 0;
        // -1 when no engine is stored for the channel. No ordinal equals -1, so selectedIndex
        // stays 0 and the default item is checked.
        int ActiveEngine = AppSettings.isPlayerSetByKey(context, channel) ?
                AppSettings.getPlayerEngine(context, channel).ordinal() : -1;
        for (int i = 0; i < engines.length; i++) {
            // If more than one entry matches, the last match wins.
            if (engines[i].ordinal() == ActiveEngine)
                selectedIndex = i + 1;
        }

        GuidedAction action = new GuidedAction.Builder(context)
                .id(-1L)
                .icon(AppCompatResources.getDrawable(context, R.drawable.ic_player_default))
                .checkSetId(1)
                .checked(selectedIndex == 0)
                .title(getResources().getString(R.string.def))
                .description(AppSettings.getDefaultEngine(context).getFullNameMediaPlayer(context))
                .build();
        guidedActions.add(action);

        //Добавляем список медйпплееров (тут нумерация от нуля - как положено)
        for (int i = 0; i < engines.length; i++) {
            action = new GuidedAction.Builder(context)
                    .id(engines[i].ordinal())
                    .icon(AppCompatResources.getDrawable(context, engines[i].getIconRes()))
                    .checkSetId(1)
                    .checked(i == (selectedIndex - 1))
                    .title(engines[i].getFullNameMediaPlayer(context))
                    .description(engines[i].getDescriptionNameMediaPlayer(context))
                    .build();
            guidedActions.add(action);
        }

        return guidedActions;
    }
}
