package jp.garranex.googlenowalternative;

/**
 * {@link AssistActivity}と同じ動作をする別エントリーポイント
 */
public class AssistActivity2 extends AssistActivity {
}
