package io.zenrovo.unityads;

public final class R {

  private R() {}
}
