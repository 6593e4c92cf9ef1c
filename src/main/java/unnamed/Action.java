package unnamed;
public final class Action extends Contact {}
