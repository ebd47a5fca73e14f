package actions;

import java.util.List;

import toolbox.ToolboxAdapter;
import toolbox.ToolboxItem;

/**
 * The toolbox actions offered on a screen: the defaults, and the choice kept for each mode.
 */
public interface ActionsProvider {
    /**
     * Builds the default actions of a screen and stores them as its choice.
     */
    List<ToolboxItem> actionsFor(ToolboxAdapter.ToolboxScreen screen, int profileId);

    List<ToolboxItem> loadActions(ToolboxAdapter.ToolboxScreen screen, int mode, boolean forceReload);

    void decorate(ToolboxAdapter.ToolboxScreen screen, int mode, List<ToolboxItem> entities);

    List<ToolboxItem> getBaseActions(ToolboxAdapter.ToolboxScreen screen, int mode);
}
