/*
 * Queues Tasks wrapping FrameSplitters and runs them through the game's taskRunner at the current
 * frame. Whether the game is paused decides both where add puts a task and how flush runs the
 * queue.
 */
package com.prideto.rts.engine;

import com.prideto.rts.combat.FrameSplitter;
import java.util.ArrayList;
import java.util.Iterator;

public strictfp class TaskQueue
{
	public ArrayList tasks;
	public ArrayList pausedTasks;
	final boolean immediate;

	public TaskQueue()
	{
		immediate = false;
		tasks = new ArrayList();
		pausedTasks = new ArrayList();
	}

	public void clear()
	{
		tasks.clear();
	}

	public Task createTask()
	{
		return new Task(this);
	}

	/**
	 * When the game is paused, the task goes to pausedTasks, which neither flush path nor clear
	 * reads.
	 */
	public Task add(FrameSplitter framesplitter)
	{
		Task task = new Task(this);
		task.splitter = framesplitter;
		if(!Game.getInstance().state.paused)
		{
			tasks.add(task);
		}
		else
		{
			pausedTasks.add(task);
		}
		return task;
	}

	public void flush()
	{
		if(!Game.getInstance().state.paused)
		{
			flushImmediate();
		}
		else
		{
			flushPaused();
		}
	}

	/**
	 * Every queued task runs and finishes in insertion order, and then the list is emptied.
	 */
	public void flushImmediate()
	{
		Game game = Game.getInstance();
		int i = game.frame;
		Iterator iterator = tasks.iterator();
		do
		{
			if(!iterator.hasNext())
			{
				break;
			}
			Task task = (Task) iterator.next();
			game.taskRunner.run(task, i);
			task.finish();
		}
		while(true);
		tasks.clear();
	}

	/**
	 * Tasks for other frames stay queued for a later flush.
	 */
	public void flushPaused()
	{
		Game game = Game.getInstance();
		int i = game.frame;
		Iterator iterator = tasks.iterator();
		// only tasks scheduled for the current frame are run and removed
		while(iterator.hasNext())
		{
			Task task = (Task) iterator.next();
			if(task.frame == i)
			{
				game.taskRunner.run(task, i);
				task.finish();
				iterator.remove();
			}
		}
	}
}
