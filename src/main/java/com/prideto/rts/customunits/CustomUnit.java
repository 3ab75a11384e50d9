/*
 * Loads unit types from INI files under the asset folder "units", turns each into a CustomUnit,
 * and merges the active ones into the global unit type list after the built-in types.
 * loadCustomUnits scans the folders, and parseUnitFile fills the fields and appends to
 * loadedUnits. useAllUnits, or readCustomUnits on a network peer, picks activeUnits and then calls
 * refreshUnitRegistry. That call rebuilds UnitType2.allTypes and each type's build menus. Because
 * getId is a position in allTypes, the order of activeUnits decides unit ids, so peers must share
 * the same list in the same order.
 */
package com.prideto.rts.customunits;

import android.content.res.AssetManager;

import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.MathUtil;
import com.prideto.rts.engine.graphics.Sprite;
import com.prideto.rts.pool.IniFile;
import com.prideto.rts.pool.NamedInputStream;
import com.prideto.rts.engine.localization.Localization;
import com.prideto.rts.network.DataReader;
import com.prideto.rts.network.NetOutputStream;
import com.prideto.rts.combat.FrameSplitter;
import com.prideto.rts.spatial.BaseUnit;
import com.prideto.rts.spatial.BuildLayer;
import com.prideto.rts.spatial.MovementType;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.UnitType2;
import com.prideto.rts.spatial.actions.PlaceBuildingAction;
import com.prideto.rts.spatial.actions.QueueUnitAction;
import com.prideto.rts.spatial.actions.SetRallyAction;
import com.prideto.rts.unit.air.AirUnit;
import com.prideto.rts.buildings.BuildingUnit;
import com.prideto.rts.naval.WaterUnit;
import com.prideto.rts.tank.Hovercraft;
import com.prideto.rts.tank.LandUnit;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public final class CustomUnit implements UnitType
{
	public static CustomUnit instance;
	/**
	 * Every unit whose file parsed without error, in load order; parseUnitFile appends only after
	 * all checks pass, so a failing file adds nothing.
	 */
	public static ArrayList loadedUnits = new ArrayList();
	/**
	 * The custom units in play; their order sets their ids through refreshUnitRegistry, and it is
	 * replaced as a whole by useAllUnits or readCustomUnits.
	 */
	public static ArrayList activeUnits = new ArrayList();

	public int mass;

	/**
	 * Available in demo.
	 */
	public boolean availableInDemo;

	public int price;

	/**
	 * Three menus for tech levels 1 to 3, built by initLayers and reached through getLayerList
	 * with index techLevel - 1.
	 */
	BuildLayer[] layers;

	public int techLevel;

	/**
	 * Extra generation
	 */
	public int generationCredits;
	public int generationDelay;

	public float shadowOffsetX;
	public float shadowOffsetY;

	public int animationMovingStart;
	public int animationMovingEnd;
	public float animationMovingSpeed;

	public int animationIdleStart;
	public int animationIdleEnd;
	public float animationIdleSpeed;

	public int animationAttackStart;
	public int animationAttackEnd;
	public float animationAttackSpeed;

	public int maxHp;

	public float maxAttackRange;
	public int radius;
	public int displayRadius;
	public float exitX;
	public float exitY;

	public float shootDelay;
	public float moveAccelerationSpeed;
	public float moveDecelerationSpeed;

	public float moveSpeed;
	public float maxTurnSpeed;
	public float turnAcceleration;

	public boolean landOnGround;
	public float targetHeight;
	public float targetHeightDrift;

	public boolean moveSlidingMode;
	public boolean moveIgnoringBody;
	public int moveSlidingDir;

	public float turretSize;
	public float turretTurnSpeed;

	public boolean canAttack;
	public boolean isFixedFiring;

	public LogicCondition canAttackFlyingUnits;
	public LogicCondition canAttackLandUnits;
	public LogicCondition canAttackUnderwaterUnits;

	public int softCollisionOnAll;

	public boolean isBio = false;
	public boolean isMelee;
	public MovementType movementType;

	public boolean useAsBuilder;
	public boolean disableUse;

	/**
	 * The maximum that the AI will build.
	 */
	public int maxGlobal;

	public int maxEachBase;

	public float buildPriority;
	public float nonInBaseExtraPriority;
	public float nonGlobalExtraPriority;

	public Sprite[] collisionTypes;

	/**
	 * String id
	 */
	public String unitId;

	/**
	 * Taken from the INI file and compared in readCustomUnits against the number sent by the other
	 * side, so two copies of one id with different contents are told apart.
	 */
	public int checksum;

	/**
	 * Cached localized strings
	 */
	String cachedName;
	String cachedDescription;
	/**
	 * Shared by getName and getDescription; with the null checks in both methods, the first call
	 * of each loads its string.
	 */
	int cachedLocaleVersion = -1;

	public boolean isBuilding;

	public boolean placeOnlyOnResPool;

	public boolean canRepairBuildings;
	public boolean canRepairUnits;
	public int nanoRange;
	public float nanoFactorySpeed;
	public float selfRegenRate;
	public float selfBuildRate;

	public boolean dieOnConstruct;

	public boolean dieOnAttack;

	/**
	 * Frame count of the sprite strip; the AUTO shadow divides the image width by it, so it must
	 * not be 0 there.
	 */
	public int totalFrames = 1;

	public Sprite image = null;
	public Sprite imageBack = null;
	public Sprite imageWreck = null;
	public Sprite imageTurret = null;
	public Sprite imageShadow = null;
	/**
	 * Replaced in parseUnitFile by the frames FrameSplitter cuts from image.
	 */
	public Sprite[] frames = new Sprite[8];

	public Sprite[] deathEffects = null;

	public float imageScale = 1;
	public float turretImageScale = 1;

	public float buildSpeed2 = 0.001f;

	/**
	 * Stays -1 unless the long-range check at the end of parseUnitFile finds a matching turret.
	 */
	public int longRangeTurretIndex = -1;

	/**
	 * When 0, addTransportItems adds no unload actions; parseUnitFile rejects negative values.
	 */
	public int maxTransportingUnits = 0;

	public TurretSlot[] turrets = null;
	/**
	 * Ten slots: slot 0 always gets a default, slots 1 to 8 come from projectile_1 to
	 * projectile_8, and slot 9 stays null.
	 */
	public ProjectileDef projectiles[] = new ProjectileDef[10];

	/**
	 * NamedValue entries naming the types whose menus offer this unit, read from builtFrom_0 to
	 * builtFrom_8.
	 */
	ArrayList builtFromList = new ArrayList();
	/**
	 * NamedCount entries naming what this unit's own menus offer, read from canBuild_0 to
	 * canBuild_18; "setRally" is handled as a special name.
	 */
	ArrayList canBuildList = new ArrayList();

	public CustomUnit()
	{
	}

	/**
	 * Writes the int 0, the number of active units, and then for each unit its id, checksum and
	 * true. readCustomUnits reads the same fields in the same order, so the two layouts must
	 * change together.
	 */
	public static strictfp void writeCustomUnits( NetOutputStream out ) throws IOException
	{
		out.beginBlock( "customUnits" );
		{
			int nonGdxs = 0;

			out.writeInt( nonGdxs );
			out.writeInt( activeUnits.size() );
			for ( Object o : activeUnits )
			{
				CustomUnit unit = (CustomUnit) o;
				out.writeUTF( unit.unitId );
				out.writeInt( unit.checksum );
				out.writeBoolean( true );
			}
		}

		out.endBlock( "customUnits" );
	}

	/**
	 * Rebuilds activeUnits in the exact order the sender listed, so getId gives every type the
	 * same number on both sides. If any id is missing, or is present only with another checksum, a
	 * ScriptException is thrown and activeUnits and the registry stay as they were.
	 */
	public static strictfp void readCustomUnits( DataReader m ) throws ScriptException, IOException
	{
		m.beginBlock( "customUnits" );
		{
			ArrayList list = new ArrayList();

			// Discards the leading int that writeCustomUnits writes as 0.
			m.readInt();

			int count = m.readInt();
			for ( int i = 0; i < count; i++ )
			{
				String id = m.readUTF();
				int checksum = m.readInt();
				// Discards the per-unit boolean, which is always true as written.
				m.readBoolean();

				CustomUnit found = null;
				int notValidChecksum = -1;

				// Scans all loaded copies of the id. A copy with the matching checksum wins even
				// if a mismatching copy sits beside it; notValidChecksum keeps the last
				// mismatching checksum only for the error text.
				for ( Object o : loadedUnits )
				{
					CustomUnit item = (CustomUnit) o;

					if ( id.equals( item.unitId ) )
					{
						if ( checksum == item.checksum )
						{
							found = item;
						}
						else
						{
							notValidChecksum = item.checksum;
						}
					}
				}

				if ( found == null )
				{
					if ( notValidChecksum == -1 )
					{
						throw new ScriptException( "The server requires the unit:" + id + " that was not found", "" );
					}
					else
					{
						throw new ScriptException( "Found unit:" + id + " but it does not match the server's copy",
								"checksum c:" + notValidChecksum + " s:" + checksum );
					}
				}

				list.add( found );
			}
			// Replaced only after every entry resolved, so a failure partway through leaves the
			// old list.
			activeUnits = (ArrayList) list;

			refreshUnitRegistry();
		}

		m.endBlock( "customUnits" );
	}

	/**
	 * Builds a fresh list rather than pointing activeUnits at loadedUnits, so a later replacement
	 * of activeUnits by readCustomUnits does not touch loadedUnits.
	 */
	public static strictfp void useAllUnits()
	{
		ArrayList list = new ArrayList();
		for ( Object o : loadedUnits )
		{
			CustomUnit unit = (CustomUnit) o;
			list.add( unit );
		}
		activeUnits = list;
		refreshUnitRegistry();
	}

	/**
	 * Puts the built-in UnitType2 values first and the active custom units after them. With two
	 * built-in types, the first custom unit therefore gets id 2 from getId. It then rebuilds the
	 * type list and the build menus, which depend on the new order.
	 */
	public static strictfp void refreshUnitRegistry()
	{
		ArrayList all = new ArrayList();

		for ( UnitType2 type : UnitType2.values() )
		{
			all.add( type );
		}
		for ( Object o : activeUnits )
		{
			CustomUnit unit = (CustomUnit) o;
			all.add( unit );
		}

		UnitType2.allTypes = all;
		Unit.rebuildTypeList();

		addAllBuildOptions();
	}

	public static strictfp InputStream openUnitAsset( String path )
	{
		String resString = "" + path;
		return MathUtil.openAsset( resString );
	}

	/**
	 * Resets unitType's menus through initLayers and then fills them from two sides: active units
	 * that list unitType as a builtFrom source, and the canBuild entries of unitType itself when
	 * it is a CustomUnit. Because of the reset, calling it again does not duplicate entries.
	 */
	public static strictfp void addBuildOptions( UnitType unitType )
	{
		unitType.initLayers();

		for ( Object o : activeUnits )
		{
			CustomUnit unit = (CustomUnit) o;

			for ( Object o2 : unit.builtFromList )
			{
				NamedValue namedValue = (NamedValue) o2;

				// Names match the builder's id without regard to case. A unit with techLevel 2 is
				// added to the level 2 and 3 menus but not level 1, so higher tech menus also hold
				// everything from lower levels.
				if ( namedValue.name.equalsIgnoreCase( unitType.getUnitId() ) )
				{
					for ( int i = unit.techLevel; i <= 3; i++ )
					{
						ArrayList list = unitType.getLayerList( i );
						// Buildings go in as placement actions and other units as queue actions;
						// the same split is applied to canBuild targets below.
						if ( unit.isBuilding )
						{
							list.add( new PlaceBuildingAction( unit ) );
						}
						else
						{
							list.add( new QueueUnitAction( unit ) );
						}
					}
				}
			}
		}

		if ( unitType instanceof CustomUnit )
		{
			for ( Object o2 : ( (CustomUnit) unitType ).canBuildList )
			{
				NamedCount namedValue = (NamedCount) o2;

				// "setRally" is not a unit name; it adds a rally action to all three levels.
				if ( namedValue.name.equalsIgnoreCase( "setRally" ) )
				{
					for ( int i = 1; i <= 3; i++ )
					{
						ArrayList list = unitType.getLayerList( i );
						list.add( new SetRallyAction() );
					}
				}
				else
				{
					// The target is looked up in the full type list, so it can be a built-in or a
					// custom type. An unknown name stops the whole refresh with an exception.
					UnitType target = UnitType2.findByName( namedValue.name );
					if ( target == null )
					{
						throw new RuntimeException( "Could not find canBuild target:" + namedValue.name );
					}

					// canBuild targets go on all three levels, unlike builtFrom entries, which
					// start at the unit's tech level.
					for ( int i = 1; i <= 3; i++ )
					{
						ArrayList list = unitType.getLayerList( i );
						if ( target.isBuilding() )
						{
							{
								list.add( new PlaceBuildingAction( target ) );
							}
						}
						else
						{
							{
								list.add( new QueueUnitAction( target ) );
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Covers every type in the same two groups that refreshUnitRegistry puts into allTypes.
	 */
	public static strictfp void addAllBuildOptions()
	{
		for ( UnitType2 type : UnitType2.values() )
		{
			addBuildOptions( type );
		}
		for ( Object o : activeUnits )
		{
			CustomUnit unit = (CustomUnit) o;
			addBuildOptions( unit );
		}
	}

	public static strictfp void loadCustomUnits()
	{
		// Depth 1 lists "units" and recurses into each entry, and depth 2 loads the INI files. For
		// example, units/tanks/heavy.ini is read, while an INI file placed directly in "units" is
		// treated as a folder to list.
		loadUnitDirectory( "units", 1 );
		useAllUnits();
	}

	// Walks one folder level down, then loads every .ini file found there
	private static strictfp void loadUnitDirectory( String basePath, int depth )
	{
		for ( String str : Game.listFiles( basePath, false ) )
		{
			if ( depth < 2 )
			{
				loadUnitDirectory( basePath + "/" + str, depth + 1 );
			}
			else
			{
				if ( str.toLowerCase().endsWith( ".ini" ) )
				{
					String filePath = basePath + "/" + str;
					Game.logInfo( "Loading custom unit: " + filePath );
					loadUnitFile( filePath );
				}
			}
		}
	}

	/**
	 * Throws when the asset cannot be opened. Both streams are closed even if parsing throws, and
	 * a failure while closing is only printed.
	 */
	public static strictfp void loadUnitFile( String filePath )
	{
		InputStream stream = openUnitAsset( filePath );
		if ( stream == null )
		{
			throw new RuntimeException( "Could not find unit config:" + filePath );
		}
		BufferedInputStream bis = new BufferedInputStream( stream );

		try
		{
			parseUnitFile( filePath, bis );
		}
		finally
		{
			try
			{
				bis.close();
				stream.close();
			}
			catch ( IOException e )
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads one unit file into a new CustomUnit and appends it to loadedUnits. Required keys come
	 * from readString, readInt, readFloat and readBoolean, and optional ones from readOptional
	 * with the default shown. Any RuntimeException, including a bad value or a failed cross-check,
	 * is logged with the file path and rethrown wrapped.
	 */
	public static strictfp void parseUnitFile( String filePath, InputStream stream )
	{
		Game game = Game.getInstance();
		try
		{
			IniFile ini;
			try
			{
				ini = new IniFile( stream, filePath );
			}
			catch ( IOException e1 )
			{
				throw new RuntimeException( e1 );
			}

			ini.readOptional( "core", "class", "CustomUnitMetadata" );

			CustomUnit newUnit = new CustomUnit();

			newUnit.unitId = ini.readString( "core", "name" );
			// The checksum comes from the parsed file and is what the network check compares.
			newUnit.checksum = ini.getChecksum();

			newUnit.totalFrames = ini.readInt( "graphics", "total_frames" );
			newUnit.image = loadUnitImage( filePath, ini.readString( "graphics", "image" ) );
			// The value "NONE", the default for optional images, makes loadUnitImage return null.
			newUnit.imageBack = loadUnitImage( filePath, ini.readOptional( "graphics", "image_back", "NONE" ) );
			newUnit.imageWreck = loadUnitImage( filePath, ini.readString( "graphics", "image_wreak" ) );
			newUnit.imageTurret = loadUnitImage( filePath, ini.readOptional( "graphics", "image_turret", "NONE" ) );
			// A first value only; it is overwritten once movementType and isBuilding are known
			// further down.
			newUnit.collisionTypes = LandUnit.iconImages;

			String imageShadowName = ini.readString( "graphics", "image_shadow" );
			// AUTO builds the shadow from one frame's size: a 256x64 image with total_frames 4
			// gives a 64x64 shadow.
			if ( imageShadowName.equalsIgnoreCase( "AUTO" ) )
			{
				// shadow is generated from the width of a single frame
				newUnit.imageShadow = BaseUnit.createShadowSprite( newUnit.image, //
						newUnit.image.getWidth() / newUnit.totalFrames, //
						newUnit.image.getHeight() );
			}
			else
			{
				newUnit.imageShadow = loadUnitImage( filePath, imageShadowName );
			}

			newUnit.frames = FrameSplitter.split( newUnit.image );

			// Values of 0 or less, including the default -1, leave imageScale at 1. Otherwise the
			// scale maps the image width to the target: 64 over a 256-wide image gives 0.25.
			float scaleImagesTo = ini.readOptional( "graphics", "scaleImagesTo", -1f );
			if ( scaleImagesTo > 0 )
			{
				newUnit.imageScale = scaleImagesTo / newUnit.image.getWidth();
			}

			float scaleTurretImagesTo = ini.readOptional( "graphics", "scaleTurretImagesTo", -1f );
			if ( scaleTurretImagesTo > 0 )
			{
				// A turret scale can only be taken from a turret image, and image_turret NONE
				// leaves it null.
				if ( newUnit.imageTurret == null )
				{
					throw new RuntimeException( "scaleTurretImagesTo needs image_turret set" );
				}
				newUnit.turretImageScale = scaleTurretImagesTo / newUnit.imageTurret.getWidth();
			}

			newUnit.mass = ini.readInt( "core", "mass" );
			newUnit.availableInDemo = ini.readOptional( "core", "availableInDemo", true );
			newUnit.price = ini.readInt( "core", "price" );
			newUnit.buildSpeed2 = ini.readFloat( "core", "buildSpeed" );
			newUnit.techLevel = ini.readInt( "core", "techLevel" );
			newUnit.generationCredits = ini.readOptionalInt( "core", "generation_credits", 0 );
			newUnit.generationDelay = ini.readOptionalInt( "core", "generation_delay", 40 );
			newUnit.shadowOffsetX = ini.readOptional( "graphics", "shadowOffsetX", 0f );
			newUnit.shadowOffsetY = ini.readOptional( "graphics", "shadowOffsetY", 0f );

			newUnit.animationMovingStart = ini.readOptionalInt( "graphics", "animation_moving_start", 0 );
			newUnit.animationMovingEnd = ini.readOptionalInt( "graphics", "animation_moving_end", -1 );
			newUnit.animationMovingSpeed = ini.readOptional( "graphics", "animation_moving_speed", 40f );

			newUnit.animationIdleStart = ini.readOptionalInt( "graphics", "animation_idle_start", 0 );
			newUnit.animationIdleEnd = ini.readOptionalInt( "graphics", "animation_idle_end", -1 );
			newUnit.animationIdleSpeed = ini.readOptional( "graphics", "animation_idle_speed", 40f );

			newUnit.animationAttackStart = ini.readOptionalInt( "graphics", "animation_attack_start", 0 );
			newUnit.animationAttackEnd = ini.readOptionalInt( "graphics", "animation_attack_end", -1 );
			newUnit.animationAttackSpeed = ini.readOptional( "graphics", "animation_attack_speed", 40f );

			newUnit.maxHp = ini.readInt( "core", "maxHp" );

			newUnit.radius = ini.readInt( "core", "radius" );
			// When displayRadius is absent, it takes the radius just read.
			newUnit.displayRadius = ini.readOptionalInt( "core", "displayRadius", newUnit.radius );

			newUnit.exitX = ini.readOptional( "core", "exit_x", 0f );
			newUnit.exitY = ini.readOptional( "core", "exit_y", 5f );

			newUnit.softCollisionOnAll = ini.readOptionalInt( "core", "softCollisionOnAll", 0 );
			newUnit.isBio = ini.readBoolean( "core", "isBio" );
			newUnit.isBuilding = ini.readOptional( "core", "isBuilding", false );
			newUnit.placeOnlyOnResPool = ini.readOptional( "core", "placeOnlyOnResPool", false );

			newUnit.canRepairBuildings = ini.readOptional( "core", "canRepairBuildings", false );
			newUnit.canRepairUnits = ini.readOptional( "core", "canRepairUnits", false );
			newUnit.nanoRange = ini.readOptionalInt( "core", "nanoRange", -1 );
			newUnit.nanoFactorySpeed = ini.readOptional( "core", "nanoFactorySpeed", 1f );
			newUnit.selfRegenRate = ini.readOptional( "core", "selfRegenRate", 0f );
			newUnit.selfBuildRate = ini.readOptional( "core", "selfBuildRate", 0f );
			newUnit.dieOnConstruct = ini.readOptional( "core", "dieOnConstruct", false );

			newUnit.maxTransportingUnits = ini.readOptionalInt( "core", "maxTransportingUnits", 0 );
			if ( newUnit.maxTransportingUnits < 0 )
			{
				throw new RuntimeException( "maxTransportingUnits cannot be < 0" );
			}

			// Keys builtFrom_0 to builtFrom_8 are each checked on their own, so a gap such as a
			// missing builtFrom_1 does not stop builtFrom_2 from being read. Pos defaults to 999.
			for ( int i = 0; i < 9; i++ )
			{
				String name = ini.readOptional( "core", "builtFrom_" + i + "_name", (String) null );
				if ( name != null )
				{
					NamedValue e = new NamedValue();
					e.name = name;
					e.count = ini.readOptionalInt( "core", "builtFrom_" + i + "_pos", 999 );

					newUnit.builtFromList.add( e );
				}
			}

			for ( int i = 0; i < 19; i++ )
			{
				String name = ini.readOptional( "core", "canBuild_" + i + "_name", (String) null );
				if ( name != null )
				{
					NamedCount e = new NamedCount();
					e.name = name;
					e.count = ini.readOptionalInt( "core", "canBuild_" + i + "_pos", 999 );

					newUnit.canBuildList.add( e );
				}
			}

			String movementTypeString = ini.readString( "movement", "movementType" );
			// The enum lookup is by exact name. An unknown or wrongly cased value throws
			// IllegalArgumentException, which the catch below logs with the file path.
			newUnit.movementType = MovementType.valueOf( movementTypeString );

			// Buildings take building icons whatever their movement type; other units choose by
			// air, water or otherwise land.
			if ( newUnit.isBuilding )
			{
				newUnit.collisionTypes = BuildingUnit.buildIcons;
			}
			else
			{
				if ( newUnit.movementType == MovementType.AIR )
				{
					newUnit.collisionTypes = AirUnit.iconImages;
				}
				else if ( newUnit.movementType == MovementType.WATER )
				{
					newUnit.collisionTypes = WaterUnit.waterIconFrames;
				}
				else
				{
					newUnit.collisionTypes = LandUnit.iconImages;
				}
			}

			newUnit.moveSpeed = ini.readFloat( "movement", "moveSpeed" );
			newUnit.moveAccelerationSpeed = ini.readFloat( "movement", "moveAccelerationSpeed" );
			newUnit.moveDecelerationSpeed = ini.readFloat( "movement", "moveDecelerationSpeed" );
			newUnit.landOnGround = ini.readOptional( "movement", "landOnGround", false );
			newUnit.targetHeight = ini.readOptional( "movement", "targetHeight", 35.0f );
			newUnit.targetHeightDrift = ini.readOptional( "movement", "targetHeightDrift", 1.5f );
			newUnit.maxTurnSpeed = ini.readFloat( "movement", "maxTurnSpeed" );
			newUnit.turnAcceleration = ini.readFloat( "movement", "turnAcceleration" );
			newUnit.moveSlidingMode = ini.readOptional( "movement", "moveSlidingMode", false );
			newUnit.moveIgnoringBody = ini.readOptional( "movement", "moveIgnoringBody", false );
			newUnit.moveSlidingDir = ini.readOptionalInt( "movement", "moveSlidingDir", -1 );

			newUnit.turretSize = ini.readFloat( "attack", "turretSize" );
			newUnit.turretTurnSpeed = ini.readFloat( "attack", "turretTurnSpeed" );

			for ( int i = 1; i < 9; i++ )
			{
				ProjectileDef proj = null;

				String section = "projectile_" + i;
				// A projectile section exists only if it has directDamage. In that case life is
				// required, and each other key keeps the ProjectileDef default when absent.
				Integer directDamage = ini.readOptionalInt( section, "directDamage", null );
				if ( directDamage != null )
				{
					proj = new ProjectileDef();
					proj.directDamage = directDamage;
					proj.life = ini.readInt( section, "life" );

					proj.range = ini.readOptional( section, "speed", proj.range );
					proj.frame = ini.readOptional( section, "frame", proj.frame );
					proj.homing = ini.readOptional( section, "instant", proj.homing );
					proj.piercing = ini.readOptional( section, "ballistic", proj.piercing );
					proj.splash = ini.readOptional( section, "trailEffect", proj.splash );
					proj.ground = ini.readOptional( section, "largeHitEffect", proj.ground );

					proj.speed = ini.readOptional( section, "ballistic_delaymove_height", proj.speed );
					proj.lifetime = ini.readOptional( section, "ballistic_height", proj.lifetime );
					proj.turnRate = ini.readOptional( section, "targetSpeed", proj.turnRate );

					proj.color = ini.readOptionalInt( section, "color", proj.color );
					proj.drawSize = ini.readOptionalInt( section, "drawSize", proj.drawSize );
				}

				newUnit.projectiles[ i ] = proj;
			}
			// The loop above starts at 1, so slot 0 is never read from the file and always gets
			// this default with directDamage 10. Sections projectile_1 to projectile_8 fill slots 1
			// to 8, and slot 9 stays null.
			if ( newUnit.projectiles[ 0 ] == null )
			{
				ProjectileDef proj = new ProjectileDef();
				proj.directDamage = 10;
				newUnit.projectiles[ 0 ] = proj;
			}

			// Turrets are read from turret_1 upward and stop at the first section missing x or y.
			// So turret_3 is ignored when turret_2 lacks a position, and at most 8 turrets are
			// read.
			ArrayList<TurretSlot> turrets = new ArrayList<TurretSlot>();
			turrets.clear();
			for ( int i = 1; i < 9; i++ )
			{
				String section = "turret_" + i;

				Float x = ini.readOptional( section, "x", (Float) null );
				Float y = ini.readOptional( section, "y", (Float) null );

				if ( x == null || y == null )
				{
					break;
				}
				else
				{
					TurretSlot turretImage = new TurretSlot();

					{
						// copyFrom is 1-based and must name a turret already parsed in this file.
						// For turret_3, copyFrom=2 copies list entry 1, while copyFrom=3 or higher
						// throws. The copy comes first so that every key below overrides the
						// copied values.
						int copyFrom = ini.readOptionalInt( section, "copyFrom", 0 );

						if ( copyFrom != 0 )
						{
							if ( copyFrom - 1 >= turrets.size() )
							{
								throw new RuntimeException( "Turret copy target not loaded" );
							}

							TurretSlot other = turrets.get( copyFrom - 1 );
							turretImage.copyFrom( other );
						}
					}

					turretImage.offsetX = x;
					turretImage.offsetY = y;

					{
						Float dir = ini.readOptional( section, "idleDir", (Float) null );
						if ( dir != null )
						{
							turretImage.angle = dir;
						}
					}

					// When present, or inherited through copyFrom, reloadTime becomes 9000. The
					// delay key is read afterward, so an explicit delay still wins.
					turretImage.projectileIndex = ini.readOptionalInt( section, "linkDelayWithTurret", (Integer) turretImage.projectileIndex );
					if ( turretImage.projectileIndex != null )
					{
						turretImage.reloadTime = 9000.0f;
					}

					{
						Float reloadTime = ini.readOptional( section, "delay", (Float) null );
						if ( reloadTime != null )
						{
							turretImage.reloadTime = reloadTime;
						}
					}

					{
						Float delay = ini.readOptional( section, "warmup", (Float) null );
						if ( delay != null )
						{
							turretImage.delay = delay;
						}
					}

					{
						Integer attachedToNumber = ini.readOptionalInt( section, "attachedTo", (Integer) null );
						if ( attachedToNumber != null )
						{
							// attachedTo is 1-based like the section numbers. It may not name the
							// turret itself or be 0, and it is stored as a 0-based parentIndex.
							if ( attachedToNumber == i )
							{
								throw new RuntimeException( "Turret cannot be attachedTo self" );
							}
							if ( attachedToNumber == 0 )
							{
								throw new RuntimeException( "Turret attachedTo must be: 1-9" );
							}
							int index = attachedToNumber - 1;
							turretImage.parentIndex = index;
						}
					}

					{
						Boolean b = ini.readOptional( section, "canShoot", (Boolean) null );
						if ( b != null )
						{
							turretImage.enabled = b;
						}
					}

					{
						String fileName = ini.readOptional( section, "shoot_sound", (String) null );
						if ( fileName != null )
						{
							turretImage.effect = game.sounds.getSound( fileName );
						}
					}

					{
						turretImage.scale = ini.readOptional( section, "shoot_sound_vol", turretImage.scale );
					}

					{
						turretImage.soundName = ini.readOptional( section, "shoot_flame", turretImage.soundName );
					}

					{
						turretImage.shootLight = ini.readOptionalInt( section, "shoot_light", turretImage.shootLight );
					}

					{
						// A slave turret takes its parent's index as bodyIndex, so it requires
						// attachedTo, either set here or inherited by copyFrom.
						boolean value = ini.readOptional( section, "slave", false );
						if ( value )
						{
							if ( turretImage.parentIndex == -1 )
							{
								throw new RuntimeException( "Turret cannot be a slave without being 'attachedTo' to another turret" );
							}
							turretImage.bodyIndex = turretImage.parentIndex;
						}
					}

					{
						// Invisible turrets are marked with recoil -1. A visible turret that
						// copied -1 from an invisible one is reset to 0, so the mark is not
						// inherited.
						boolean value = ini.readOptional( section, "invisible", false );
						if ( value )
						{
							turretImage.recoil = -1;
						}
						else
						{
							if ( turretImage.recoil == -1 )
							{
								turretImage.recoil = 0;
							}
						}
					}

					{
						// Each condition parses the given text and falls back to the turret's
						// current value when the key is absent.
						turretImage.onSuccess = LogicCondition.parse( ini.readOptional( section, "canAttackFlyingUnits", (String) null ),
								turretImage.onSuccess );
					}
					{
						turretImage.onFail = LogicCondition.parse( ini.readOptional( section, "canAttackLandUnits", (String) null ),
								turretImage.onFail );
					}
					{
						turretImage.onOther = LogicCondition.parse( ini.readOptional( section, "canAttackUnderwaterUnits", (String) null ),
								turretImage.onOther );
					}
					{
						turretImage.projectileType = ini.readOptionalInt( section, "projectile", (Integer) turretImage.projectileType );
						turretImage.turnSpeed = ini.readOptional( section, "turnSpeed", (Float) turretImage.turnSpeed );
						turretImage.size = ini.readOptional( section, "size", (Float) turretImage.size );
						// The projectile index must point to a filled slot. Slot 0 always has its
						// default, so a turret that never sets the key passes, while a number
						// whose projectile section lacks directDamage throws.
						if ( newUnit.projectiles[ turretImage.projectileType ] == null )
						{
							throw new RuntimeException( "Turret " + i + ": cannot find linked projectile:" + turretImage.projectileType );
						}
					}

					turrets.add( turretImage );
				}
			}

			// A file with no turret sections still gets one turret at offset 0,0, so turrets is
			// never empty after loading.
			if ( turrets.size() == 0 )
			{
				//at least one turret always
				TurretSlot e = new TurretSlot();
				e.offsetX = 0.0f;
				e.offsetY = 0.0f;
				turrets.add( e );
			}

			newUnit.turrets = turrets.toArray( new TurretSlot[ 0 ] );

			newUnit.maxAttackRange = ini.readFloat( "attack", "maxAttackRange" );
			newUnit.shootDelay = ini.readFloat( "attack", "shootDelay" );
			newUnit.isMelee = ini.readOptional( "attack", "isMelee", false );
			newUnit.dieOnAttack = ini.readOptional( "attack", "dieOnAttack", false );

			newUnit.canAttack = ini.readBoolean( "attack", "canAttack" );
			newUnit.canAttackFlyingUnits = LogicCondition.parse( ini.readString( "attack", "canAttackFlyingUnits" ) );
			newUnit.canAttackLandUnits = LogicCondition.parse( ini.readString( "attack", "canAttackLandUnits" ) );
			newUnit.canAttackUnderwaterUnits = LogicCondition.parse( ini.readString( "attack", "canAttackUnderwaterUnits" ) );
			newUnit.isFixedFiring = ini.readOptional( "attack", "isFixedFiring", false );

			newUnit.useAsBuilder = ini.readOptional( "ai", "useAsBuilder", false );
			newUnit.disableUse = ini.readOptional( "ai", "disableUse", false );
			newUnit.maxGlobal = ini.readOptionalInt( "ai", "maxGlobal", -1 );
			newUnit.maxEachBase = ini.readOptionalInt( "ai", "maxEachBase", 2 );
			newUnit.buildPriority = ini.readOptional( "ai", "buildPriority", 0.05f );
			newUnit.nonInBaseExtraPriority = ini.readOptional( "ai", "nonInBaseExtraPriority", 0.04f );
			newUnit.nonGlobalExtraPriority = ini.readOptional( "ai", "nonGlobalExtraPriority", 0.0f );

			{
				// Long range means canAttack and shootDelay above 140. Among enabled turrets
				// without linkDelayWithTurret, any whose reloadTime is -1 or above 140 qualifies,
				// and the loop keeps the last one: with turrets 0 and 2 qualifying, the index is
				// 2.
				boolean isLongRange = newUnit.shootDelay > 140f && newUnit.canAttack;
				if ( isLongRange )
				{
					for ( int i = 0; i < newUnit.turrets.length; i++ )
					{
						TurretSlot turret = newUnit.turrets[ i ];
						if ( turret.enabled )
						{
							if ( turret.projectileIndex == null )
							{
								if ( turret.reloadTime == -1 || turret.reloadTime > 140f )
								{
									newUnit.longRangeTurretIndex = i;
								}
							}
						}
					}
				}
			}

			ini.close();

			loadedUnits.add( newUnit );
			return;
		}
		catch ( RuntimeException e )
		{
			Game.logError( "Error while loading unit:" + filePath );
			throw new RuntimeException( e );
		}
	}

	/**
	 * Resolves imageName against the folder holding the unit file, so images sit next to their
	 * INI. "NONE" in any case returns null, and a missing file throws a RuntimeException.
	 */
	public static strictfp Sprite loadUnitImage( String unitPath, String imageName )
	{
		if ( imageName.equalsIgnoreCase( "NONE" ) )
		{
			return null;
		}

		Game game = Game.getInstance();

		InputStream stream;
		try
		{
			stream = openAssetStream( MathUtil.getAssetFolder( unitPath ) + "/", imageName );
		}
		catch ( IOException e )
		{
			throw new RuntimeException( e );
		}
		Sprite image = game.renderer.loadSprite( stream );
		return image;
	}

	/**
	 * Opens an Android asset by joining folder and fileName; folder should end with "/". The
	 * stream is labelled with an "assets/" prefixed path. Any open failure becomes an IOException
	 * saying which file was not found.
	 */
	public static strictfp InputStream openAssetStream( String folder, String fileName ) throws IOException
	{
		AssetManager assets = Game.getInstance().context.getAssets();
		NamedInputStream result = null;
		try
		{
			result = new NamedInputStream( assets.open( folder + fileName ), "assets/" + folder + fileName );
		}
		catch ( IOException e )
		{
			// reported below as a missing file
		}
		if ( result == null )
		{
			throw new IOException( "File could not be found:" + folder + fileName );
		}
		return result;
	}

	@Override
	public strictfp boolean isAvailableInDemo()
	{
		return availableInDemo;
	}

	@Override
	public strictfp int getPrice()
	{
		return this.price;
	}

	@Override
	public strictfp float getBuildSpeed()
	{
		return buildSpeed2;
	}

	/**
	 * Searches only active units, with a case-sensitive id match, and returns null when none
	 * matches; loaded but inactive units are not found.
	 */
	public static strictfp CustomUnit findUnitById( String id )
	{
		for ( Object o : activeUnits )
		{
			CustomUnit unit = (CustomUnit) o;
			if ( id.equals( unit.unitId ) )
			{
				return unit;
			}
		}
		return null;
	}

	@Override
	public strictfp int getTechLevel()
	{
		return this.techLevel;
	}

	/**
	 * The no-argument form passes false for the flag; each overload builds a CargoUnit for this
	 * type.
	 */
	@Override
	public strictfp Unit createUnitOrder()
	{
		return createUnitOrder( false, this );
	}

	public strictfp Unit createUnitOrder( boolean flag )
	{
		return createUnitOrder( flag, this );
	}

	public static strictfp CargoUnit createUnitOrder( boolean flag, CustomUnit type )
	{
		return new CargoUnit( flag, type );
	}

	/**
	 * On a locale version change, the description cache is cleared too. Both methods share
	 * cachedLocaleVersion, so without this, getDescription would see the updated version and
	 * return text in the old language. If the key is missing, the unit id is used.
	 */
	@Override
	public strictfp String getName()
	{
		if ( cachedLocaleVersion != Localization.version || cachedName == null )
		{
			if ( cachedLocaleVersion != Localization.version )
			{
				cachedDescription = null;
			}
			cachedLocaleVersion = Localization.version;
			cachedName = Localization.getString( "units." + unitId + ".name", unitId );
		}
		return cachedName;
	}

	@Override
	public strictfp String getDescription()
	{
		// Mirrors getName: a locale change clears the cached name so the next getName reloads it,
		// and the unit id is used when no description exists.
		if ( cachedLocaleVersion != Localization.version || cachedDescription == null )
		{
			if ( cachedLocaleVersion != Localization.version )
			{
				cachedName = null;
			}
			cachedLocaleVersion = Localization.version;
			cachedDescription = Localization.getString( "units." + unitId + ".description", unitId );
		}
		return cachedDescription;
	}

	@Override
	public strictfp boolean isBuilding()
	{
		return this.isBuilding;
	}

	@Override
	public strictfp MovementType getMovementType()
	{
		return this.movementType;
	}

	@Override
	public strictfp boolean isPlaceOnlyOnResPool()
	{
		return this.placeOnlyOnResPool;
	}

	/**
	 * Adds the unload and cancel-unload actions only for units that can carry others. initLayers
	 * calls it for each level, so these actions come before any build entries.
	 */
	public strictfp void addTransportItems( ArrayList list, int techLevel )
	{
		if ( maxTransportingUnits == 0 )
		{
			return;
		}

		{
			list.add( Hovercraft.unloadAction );
			list.add( Hovercraft.cancelUnloadAction );
		}
	}

	@Override
	public strictfp void initLayers()
	{
		// Fresh layers on every call drop the entries from the last registry refresh, leaving only
		// transport actions until addBuildOptions adds the rest.
		layers = new BuildLayer[ 3 ];
		for ( int i = 1; i <= 3; i++ )
		{
			BuildLayer layer = new BuildLayer();
			addTransportItems( layer.units, i );
			layers[ i - 1 ] = layer;
		}
	}

	@Override
	public strictfp ArrayList getLayerList( int techLevel )
	{
		// Valid for tech levels 1 to 3 only, after initLayers has run.
		return this.layers[ techLevel - 1 ].units;
	}

	@Override
	public strictfp String getUnitId()
	{
		return this.unitId;
	}

	@Override
	public strictfp String getUnitKey()
	{
		return this.unitId;
	}

	/** The place in the type list, after the built-in types. */
	@Override
	public int getId()
	{
		// Returns -1 while this unit is not in allTypes, for example when it is loaded but not
		// active.
		return UnitType2.allTypes.indexOf( this );
	}

	@Override
	public boolean isWaterOnly()
	{
		return false;
	}

	@Override
	public boolean isLocked()
	{
		// Locked only while the game runs in demo mode and the unit file set availableInDemo to
		// false; its default is true.
		return Game.getInstance().demoMode && !this.availableInDemo;
	}
}
