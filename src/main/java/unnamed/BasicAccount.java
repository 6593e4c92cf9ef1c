package unnamed;
public final class BasicAccount extends Account {}
