package unnamed;

/** Server profile of an account: its comma separated server list and its level. */
public final class Profile {
	public String servers;
	public int level;
}
