/*
 * Pairs one received UserIhda with an IhdaStatus and a message; the constructor sets only the
 * UserIhda, so state and message start as null.
 */
package io.bayan.quran.ihda;

import io.bayan.quran.entity.UserIhda;

public final class IhdaEntry {
  public UserIhda userIhda;
  public IhdaStatus state;
  public String message;

  public IhdaEntry(UserIhda userIhda) {
    this.userIhda = userIhda;
  }
}
