/** One quest record of the hero's quest log. */
public class AnimSprite {
    /** The quest's id, title, description and whether it is done. */
    public int id;
    public String name;
    public String text;
    public boolean done;
    /** The value the script keeps for the quest. */
    public int value;
    /** Requirement rows: their count, type (Player2.TYPE_NAMES), thing counted, have and need. */
    public int rowCount;
    public int[] types;
    public int[] ids;
    public int[] haves;
    public int[] needs;
}
