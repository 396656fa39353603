// Stand-in: the app's NES emulator screen, on the emulator engine's stand-in EmulatorActivity.
package nostalgia.appnes;

import nostalgia.framework.base.EmulatorActivity;

public class NesEmulatorActivity extends EmulatorActivity {
}
