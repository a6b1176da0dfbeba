package com.soldelio.showcase.utils;

/**
 * No members.
 */
public class Hanzi2Pinyin {
}
