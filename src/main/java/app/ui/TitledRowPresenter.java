package app.ui;

import androidx.leanback.widget.ListRowPresenter;

public class TitledRowPresenter extends ListRowPresenter {
    public TitledRowPresenter(boolean a) {}
    public TitledRowPresenter(boolean a, boolean b) {}
    public TitledRowPresenter(boolean a, boolean b, boolean c) {}
    public TitledRowPresenter(int a, boolean b) {}
    public TitledRowPresenter(boolean a, int b) {}
    public TitledRowPresenter(boolean a, int b, int c) {}
}
