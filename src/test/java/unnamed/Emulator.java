/*
 * Sets up a headless MicroEmulator J2SE device, with display, font and input services and an empty
 * MIDlet, so that Image, Font and Graphics work without starting the game.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** A MicroEmulator device without a MIDlet, so tests can use Image, Font and Graphics. */
public class Emulator {
	public static void init() {
		// An existing device, for example one from Phone.boot's Headless run, is kept and not
		// replaced.
		if (DeviceFactory.getDevice() != null) {
			return;
		}
		J2SEDevice device = new J2SEDevice();
		DeviceFactory.setDevice(device);
		// There is no display component, resources come from the test classpath, and platform
		// requests are refused.
		device.init(new EmulatorContext() {
			DeviceDisplay display = new J2SEDeviceDisplay(this);
			FontManager fonts = new J2SEFontManager();
			InputMethod input = new J2SEInputMethod();
			public DisplayComponent getDisplayComponent() { return null; }
			public InputMethod getDeviceInputMethod() { return input; }
			public DeviceDisplay getDeviceDisplay() { return display; }
			public FontManager getDeviceFontManager() { return fonts; }
			public InputStream getResourceAsStream(String name) { return Emulator.class.getResourceAsStream(name); }
			public boolean platformRequest(String url) { return false; }
		});
		// Image.createImage(String) finds resources through the current MIDlet's class.
		MIDletBridge.setCurrentMIDlet(new MIDlet() {
			// The lifecycle methods do nothing, because the MIDlet only anchors resource lookups.
			protected void startApp() {}
			protected void pauseApp() {}
			protected void destroyApp(boolean unconditional) {}
		});
	}
}
