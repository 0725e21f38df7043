import java.io.DataInputStream;

/**
 * One event script: a flat stream of commands (h01..h38, one per opcode) each followed by its
 * operands, ints and strings. A command moves on with skipTo; a query command's result goes into
 * the slot after its operands and the program stays on it until the result holds (is not 0);
 * commit waits until the engine has finished what GameCanvas.sceneStep names; setDelay waits.
 */
public class ScriptProgram {
    private final Object[] code;
    private int pc;
    private int next;
    private boolean committed;
    private long waitUntil;
    private boolean parked;

    public ScriptProgram(Object[] code) {
        this.code = code;
    }

    /**
     * Reads script id from /sp.hy: a count, an offset per script (from the end of the table),
     * then per script an item count and items, each a tag (0 command name, 1 int, 2 string) and
     * its value.
     */
    public static ScriptProgram load(GameCanvas engine, int id) {
        try {
            DataInputStream in = new DataInputStream(GameCanvas.openResource("/sp.hy"));
            int count = in.readShort();
            int[] offsets = new int[count + 1];
            for (int i = 0; i <= count; i++) {
                offsets[i] = in.readInt();
            }
            if (id < 0 || id >= count) {
                return null;
            }
            in.skip(offsets[id]);
            Object[] code = new Object[in.readShort()];
            for (int i = 0; i < code.length; i++) {
                switch (in.readByte()) {
                    case 0:
                        String name = in.readUTF();
                        ScriptCommand cmd = new ScriptCommand(engine, null);
                        for (int op = 0; op < ScriptCommand.slotKeys.length; op++) {
                            if (ScriptCommand.slotKeys[op].equals(name)) {
                                cmd.opcode = op;
                            }
                        }
                        code[i] = cmd;
                        break;
                    case 1:
                        code[i] = new Integer(in.readInt());
                        break;
                    default:
                        code[i] = in.readUTF();
                }
            }
            in.close();
            ScriptProgram program = new ScriptProgram(code);
            for (int i = 0; i < code.length; i++) {
                if (code[i] instanceof ScriptCommand) {
                    ((ScriptCommand) code[i]).program = program;
                }
            }
            return program;
        } catch (Exception e) {
            return null;
        }
    }

    public int readIntArg(int pc, int k) {
        return ((Integer) code[pc + 1 + k]).intValue();
    }

    public String readStringArg(int pc, int k) {
        return (String) code[pc + 1 + k];
    }

    public void skipTo(int pc, int operands) {
        next = pc + 1 + operands;
    }

    /** A query's result, in the slot after its k operands: moves on once it holds. */
    public void setResult(int pc, int k, int value) {
        code[pc + 1 + k] = new Integer(value);
        next = value != 0 ? pc + 2 + k : pc;
    }

    /** Waits until the engine reports the step named by GameCanvas.sceneStep done. */
    public void commit(int pc) {
        committed = true;
    }

    public void setDelay(int pc, int ms) {
        waitUntil = GameCanvas.currentTime + ms;
    }

    public boolean isWaitingForEngine() {
        return committed;
    }

    /** The engine finished the committed step. */
    public void resume() {
        committed = false;
    }

    /** Waiting on a query that does not hold yet: the game goes on meanwhile. */
    public boolean isParked() {
        return parked;
    }

    /** Every command has run and the last wait is over. */
    public boolean isDone() {
        return pc >= code.length && GameCanvas.currentTime >= waitUntil;
    }

    /** Runs commands until one waits, a query does not hold yet, or the script ends. */
    public void run() {
        while (!committed && GameCanvas.currentTime >= waitUntil && pc < code.length && GameCanvas.program == this) {
            ScriptCommand cmd = (ScriptCommand) code[pc];
            next = pc + 1;
            cmd.execute(pc);
            parked = next == pc;
            if (parked) {
                return;
            }
            pc = next;
        }
    }
}
