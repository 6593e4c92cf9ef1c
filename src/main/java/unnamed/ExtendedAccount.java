package unnamed;
public final class ExtendedAccount extends Account {}
