package h;

import androidx.appcompat.app.AppCompatActivity;

/** AppCompatActivity under the name the app's shrinker gave it: the base of every screen. */
public class j extends AppCompatActivity {
}
