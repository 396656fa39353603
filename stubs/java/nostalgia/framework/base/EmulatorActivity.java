// Stand-in for the emulator engine's screen (nostalgia.framework), which is not rebuilt here: it
// shows which game it was given instead of running it.
package nostalgia.framework.base;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.io.File;

import nostalgia.framework.ui.gamegallery.GameDescription;

public class EmulatorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameDescription game = (GameDescription) getIntent().getSerializableExtra("game");
        int slot = getIntent().getIntExtra("slot", 0);
        File rom = new File(game.path);
        TextView view = new TextView(this);
        view.setPadding(48, 96, 48, 48);
        view.setText(game.name + "\n" + (rom.isFile() ? "ROM " + rom.length() + " bytes" : "ROM missing: " + game.path)
                + "\nslot " + slot + (getIntent().getBooleanExtra("fromGallery", false) ? ", from gallery" : ""));
        setContentView(view);
    }
}
