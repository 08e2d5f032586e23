package com.youth.banner;

/**
 * Stand-in for the banner library's Transformer, which no registry here serves: the page-turn
 * animation the app hands to Banner (it uses only the plain one).
 */
public enum Transformer {
    Default
}
