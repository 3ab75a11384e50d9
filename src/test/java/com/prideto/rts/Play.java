package com.prideto.rts;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: runs the app from its launcher to the main menu, then the steps given in
 * -Dsteps ("tap:idName", "type:idName=text", "at:x,y", "drag:x1,y1,x2,y2", "wait:seconds", "back", and "start" to start it again), saving a PNG of the screen under
 * target/screens/ after each. Runs only when asked: mvn -B -q test -Dtest=Play -Dsteps="..."
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
	@Test
	public void play() throws Exception {
		File dir = new File("target/screens");
		AppHost host = new AppHost().start();
		host.screenshot(new File(dir, "00-start.png"));
		String steps = System.getProperty("steps", "").trim();
		int n = 1;
		for (String step : steps.isEmpty() ? new String[0] : steps.split("\\s+")) {
			String arg = step.substring(step.indexOf(':') + 1);
			if (step.startsWith("tap:")) {
				host.tap(arg);
			} else if (step.startsWith("at:")) {
				String[] xy = arg.split(",");
				host.tapAt(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
			} else if (step.startsWith("type:")) {
				String[] field = arg.split("=", 2);
				((android.widget.TextView) host.view(field[0])).setText(field[1]);
			} else if (step.startsWith("drag:")) {
				String[] p = arg.split(",");
				host.drag(Float.parseFloat(p[0]), Float.parseFloat(p[1]), Float.parseFloat(p[2]), Float.parseFloat(p[3]));
			} else if (step.equals("back")) {
				host.top().onBackPressed();
				host.run(50);
			} else if (step.equals("start")) {
				host.start();
			} else if (step.startsWith("wait:")) {
				host.run((long) (Float.parseFloat(arg) * 1000));
			}
			File png = new File(dir, String.format("%02d-%s.png", n++, step.replaceAll("[^a-zA-Z0-9.]+", "_")));
			host.screenshot(png);
			System.out.println(step + " -> " + (host.top() == null ? "app closed" : host.top().getClass().getSimpleName() + ", " + png));
		}
	}
}
