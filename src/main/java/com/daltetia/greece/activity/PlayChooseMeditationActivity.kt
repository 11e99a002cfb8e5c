package com.daltetia.greece.activity

/**
 * The player of a choose-meditation item: extras "meditationModel" (ChooseMeditationModel) and
 * "meditationStateModel". PlayActivity reads the model by its type; a finished item adds to the
 * local meditation state without becoming the day's last played meditation.
 */
class PlayChooseMeditationActivity : PlayActivity()
