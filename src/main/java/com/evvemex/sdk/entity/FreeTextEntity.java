/*
 * Generic account slots: eight texts, two decimals and two integers, with no meaning fixed by the
 * type.
 */
package com.evvemex.sdk.entity;

/**
 * Holds account free text properties
 */
public interface FreeTextEntity {
  double getDec1();
  int getInt1();
  String getText1();
  String getText2();
  String getText3();
  String getText4();
  String getText5();
  String getText6();
  String getText7();
  String getText8();
  double getDec2();
  int getInt2();
}
