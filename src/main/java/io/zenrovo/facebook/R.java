package io.zenrovo.facebook;

public final class R {

  private R() {}
}
