package app.update;

import app.battle.BattleStage;
import app.control.GameAssets;
import app.control.SceneContext;
import app.duel.Platform;
import app.room.RoomScreen;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import engine.runtime.core.resource.ResourceSource;

import java.io.File;
import java.util.HashMap;

/**
 * The game's start: fills GameAssets from the bundled files (data/ holds the atlas, the font and
 * the server settings, guides/ the maps and help pages), builds the session screen's settings and
 * hands it the frames, the back key and the return to the game.
 */
public class GameStart implements ApplicationListener
{
    /** The world the stage shows, stretched over the screen. */
    public static final float WORLD_WIDTH = 1280, WORLD_HEIGHT = 720;
    /** The occlusion range of the map light, the largest sight the units name. */
    static final int VIEW_RANGE = 500;

    private final Platform platform;
    private final File dataDir;
    private SessionScreen screen;

    public GameStart( Platform platform, File dataDir )
    {
        this.platform = platform;
        this.dataDir = dataDir;
    }

    @Override
    public void create()
    {
        GameAssets.game = this.platform;
        GameAssets.dataDir = this.dataDir;
        GameAssets.atlas = new TextureAtlas( b.a.a.f.d.b( "data/game.atlas" ) );
        GameAssets.externalGuides = b.a.a.f.d.b( "data" );
        GameAssets.internalGuides = new ResourceSource( b.a.a.f.d.b( "guides" ).file() );
        GameAssets.skin = createSkin();

        SessionScreen.Config config = new SessionScreen.Config();
        config.classRegistry = new HashMap<String, Class>();
        config.classRegistry.put( "HallScene", GameRouter.class );
        config.classRegistry.put( "Prepare1v1Scene", RoomScreen.class );
        config.classRegistry.put( "Battle1v1Scene", BattleStage.class );
        config.viewRange = VIEW_RANGE;
        config.assets = new com.badlogic.gdx.utils.n0.b_2( WORLD_WIDTH, WORLD_HEIGHT );
        config.sceneContext = new SceneContext();
        config.loginProvider = this.platform;
        this.screen = new SessionScreen( config );
        this.screen.create();
    }

    /**
     * The fonts the code asks the skin for, all from the one bundled font, and the default button,
     * label and text field styles over the atlas's button and field patches.
     */
    private static Skin createSkin()
    {
        Skin skin = new Skin();
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator( GameAssets.externalGuides.a( "DroidSansFallback.android.ttf" ) );
        BitmapFont font = createFont( generator, 18, 0 );
        skin.add( "default-font", font, BitmapFont.class );
        skin.add( "outline3-font", createFont( generator, 20, 3 ), BitmapFont.class );
        skin.add( "outline4-font", createFont( generator, 24, 4 ), BitmapFont.class );
        skin.add( "outline5-font", createFont( generator, 32, 5 ), BitmapFont.class );
        skin.add( "bigger-font", createFont( generator, 28, 0 ), BitmapFont.class );
        skin.add( "biggest-font", createFont( generator, 40, 0 ), BitmapFont.class );
        generator.a();

        TextButton.TextButtonStyle button = new TextButton.TextButtonStyle( patch( "button-up" ), patch( "button-down" ),
                patch( "button-checked" ), font );
        button.disabled = patch( "button-disabled" );
        button.fontColor = Color.WHITE;
        skin.add( "default", button, TextButton.TextButtonStyle.class );
        skin.add( "default", new Label.LabelStyle( font, Color.WHITE ), Label.LabelStyle.class );
        TextField.TextFieldStyle field = new TextField.TextFieldStyle();
        field.font = font;
        field.fontColor = Color.WHITE;
        field.background = patch( "textfield" );
        skin.add( "default", field, TextField.TextFieldStyle.class );
        return skin;
    }

    private static BitmapFont createFont( FreeTypeFontGenerator generator, int size, float border )
    {
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameter.a = size;
        parameter.d_3 = Color.WHITE;
        parameter.g = border;
        return generator.a( parameter );
    }

    private static b.a.a.q.a.j.i patch( String name )
    {
        return new b.a.a.q.a.j.i( GameAssets.atlas.a( name ) );
    }

    @Override
    public void resize( int width, int height )
    {
        this.screen.resize( width, height );
    }

    @Override
    public void render()
    {
        this.screen.render();
    }

    @Override
    public void pause()
    {
    }

    /**
     * Back in the game: a session that ended meanwhile connects again.
     */
    @Override
    public void resume()
    {
        this.screen.onResume();
    }

    @Override
    public void dispose()
    {
        this.screen.dispose();
    }

    /**
     * The back key: false when nothing in the game took it, and the game may close.
     */
    public boolean onBackPressed()
    {
        return this.screen.onBackPressed();
    }
}
