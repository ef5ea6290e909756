package app.ui;

import androidx.leanback.app.GuidedStepSupportFragment;

public class BaseGuidanceFragment extends GuidedStepSupportFragment {
}
