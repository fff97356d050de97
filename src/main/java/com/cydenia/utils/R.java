package com.cydenia.utils;

public final class R {
  private R() { }
}
