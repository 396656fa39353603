// Stand-in for the emulator engine's game description (nostalgia.framework), which is not rebuilt here.
package nostalgia.framework.ui.gamegallery;

import java.io.Serializable;

public class GameDescription implements Serializable {
    public String path;
    public String name;
    public long lastGameTime;
}
