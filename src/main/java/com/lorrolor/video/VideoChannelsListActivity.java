package com.lorrolor.video;

import com.lorrolor.TitledActivity;

// Opened from the More tab; shows its title
public class VideoChannelsListActivity extends TitledActivity {
}
