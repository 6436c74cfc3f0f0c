/*
 * Runs two Robolectric tests on a set-up Activity. script loads the engine's plugins, then reads a
 * script file line by line and skips blank lines and lines starting with #. Each remaining line is
 * matched as plugin.method(args), its arguments are converted by parse, and it is sent to
 * godot.call, with the line and any non-null result printed. sensor runs a SensorCheck and prints
 * every field of its CheckResult.
 */
import android.app.Activity;
import com.ironsource.adqualitysdk.sdk.i.CheckResult;
import com.ironsource.adqualitysdk.sdk.i.SensorCheck;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.godotengine.godot.Godot;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The start (README.md): script runs a file of GDScript-style calls, sensor the sensor check. */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * Group 3 is greedy up to the last closing parenthesis, so a.b(x, "y") gives plugin a, method
     * b and argument text x, "y"; any text after that parenthesis makes the line fail to match.
     */
    private static final Pattern CALL = Pattern.compile("(\\w+)\\.(\\w+)\\((.*)\\)");
    private static final Pattern ARG = Pattern.compile("\"([^\"]*)\"|[^,\\s]+");

    @Test
    public void script() throws Exception {
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Godot godot = new Godot(activity);
        System.out.println("loaded " + godot.loadPlugins().keySet());
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script", "example/sample.txt")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            Matcher call = CALL.matcher(line);
            // One malformed line stops the whole run; the lines before it have already been
            // executed.
            if (!call.matches()) throw new IllegalArgumentException("not a call: " + line);
            System.out.println("> " + line);
            Object result = godot.call(call.group(1), call.group(2), parse(call.group(3)));
            if (result != null) System.out.println("= " + result);
        }
    }

    private static Object[] parse(String args) {
        List<Object> values = new ArrayList<>();
        Matcher arg = ARG.matcher(args);
        while (arg.find()) {
            String token = arg.group();
            // A quoted token stays a String without its quotes, even when empty; true and false
            // become Booleans; any other token must parse as a number and becomes a Double, so 3
            // arrives as 3.0 and an unknown word throws NumberFormatException.
            values.add(arg.group(1) != null ? arg.group(1) : token.equals("true") || token.equals("false")
                    ? (Object) Boolean.valueOf(token) : Double.valueOf(token));
        }
        return values.toArray();
    }

    @Test
    public void sensor() {
        SensorCheck check = new SensorCheck(Robolectric.buildActivity(Activity.class).setup().get());
        CheckResult result = check.run();
        System.out.println("check: " + check.getName() + "; passed: " + result.passed + "; reasons: "
                + result.reasons + "; specs: " + result.specsJson + "; error: " + result.error);
    }
}
