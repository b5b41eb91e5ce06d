package menu;

import com.google.android.ui.widget.setting.view.ContainerView;

/** A screen that shows a settings list: its list view. */
public interface ContainerHost {
    ContainerView getContainerView();
}
