// Stand-in for React Native's Promise: keeps what the module resolves or rejects it with, for the
// JS side to read.
package com.facebook.react.bridge;

public class Promise {
  private Object value;
  private String error;

  public void resolve(Object value) {
    this.value = value;
  }

  public void reject(String code, String message) {
    error = code + ": " + message;
  }

  public Object getValue() {
    return value;
  }

  @Override
  public String toString() {
    return error != null ? "rejected " + error : "resolved " + value;
  }
}
