/** The path mode a script sets (op 18 with target 0). */
public class PathSettings {
    public static int pathMode;
}
