package app.ui;

import androidx.leanback.app.GuidedStepSupportFragment;

public class BaseGuidedStepFragment extends GuidedStepSupportFragment {
}
