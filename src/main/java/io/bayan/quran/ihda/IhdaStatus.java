/*
 * Validation states, each carrying an integer code from 1 to 4.
 */
package io.bayan.quran.ihda;

public enum IhdaStatus {
  UNDETERMINED(1),
  VALIDATING(2),
  INVALID(3),
  VALID(4);

  private final int mValue;

  IhdaStatus(int value) {
    this.mValue = value;
  }
}
