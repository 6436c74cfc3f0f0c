package io.zenrovo.billing;

public final class R {

  private R() {}
}
