/* Stand-in for the game's native engine: an empty library under the name that AppActivity loads. */
