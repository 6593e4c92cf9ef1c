package unnamed;
public final class ServerAccount extends Account {}
