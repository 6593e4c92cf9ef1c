package unnamed;
public abstract class Account {}
