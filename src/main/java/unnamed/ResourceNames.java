package unnamed;

/**
 * Base names of the data tables; each is read from "/" + name + ".bin".
 */
public class ResourceNames {
	public static final String itemsFile = "items";
	public static final String weaponsFile = "weapons";
	public static final String npcsFile = "npcs";
	public static final String charactersFile = "characters";
	public static final String questsFile = "quests";
	public static final String mapLayersFile = "maplayers";
}
