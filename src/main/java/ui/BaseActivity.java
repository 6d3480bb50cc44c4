package ui;

import androidx.appcompat.app.AppCompatActivity;

/** The activity that the app's screens extend. */
public abstract class BaseActivity extends AppCompatActivity {
}
